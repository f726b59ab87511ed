package com.htc.android.htcime.XT9IME;
import android.os.DeadObjectException;
import android.util.AndroidException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.Intf.HTCIMData;
import com.htc.android.htcime.Intf.IHTCIM;

import melbelio.ime.Static;

/**
 * Routes key events to handlers by the top byte of the key code. Whether the composing string
 * mPasteCandString is non-null is copied into mIMData.imHasCandidate at the end of every key call.
 */
public class XT9IME implements IHTCIM
{    
    /**
     * These must be filled before region correction runs, because findQwertySIPRegKey reads them
     * with no null check. The array index it returns is the key index.
     */
    public static CharSequence[] QWERTY_Text_Lower = null;
    public static CharSequence[] L_QWERTY_Text_Lower = null;

    public enum WCLSELECTION
    {
        WORDS,
        DROP_DOWN_BUTTON,
        ADD_WORD_BUTTON,
        CLOSE_BUTTON,
        WCL_ADDWORD_BTN
    }

    protected class Position
    {
        public int x = 0;
        public int y = 0;

        public Position(int pos_x, int pos_y)
        {
            x = pos_x;
            y = pos_y;
        }
    }

    HTCIMData        mIMData         = new HTCIMData();
    HTCIMEService    mHTCIMM         = null;
    HTCIMMData       mHTCIMMData     = null;
    InputConnection  mInputConnection= null;

    protected HTCIMEInfo mHTCIMEInfo;    
    
    
    // This var store the Native handler
    protected NativeInfo mNativeInfo;
    
    // This member store the current candidate length
    protected int candidate_count;
    
    // This member store the virtual key mode
    // 0 : Discrete Mode
    // 1 : Regional Mode
    protected int mMode;

    // This member is the string for commit candidate
    protected String mPasteCandString;
    
    // This member is the string for insert the candidate string
    protected String mDummyString;
    
    protected boolean mQW_DsblPd_Word;    
    
    // This member store the WCL selection type
    protected WCLSELECTION mWCLSELECTION;
    
    // This flag controlls displaying of WCL
    protected boolean mWCLDisplay;    
    
    // This var stroe the position of keyboard coordinate
    protected final Position DummyPos;
   
    /**
     * Holds the original and the corrected key of the last region-corrected tap; a following long
     * press reads SIP_key_orign from it.
     */
    EnlargeKeyInfo enlargeKeyCache;
    
    // This flag switch off the key correct function
    boolean disableKeyEnlarge;
    
    // This flag detect the key region correcttion.
    boolean isKeyEnlarge;
    
    /**
     * Implementation of IHTCIM interfaces
     */ 
    
    @Override
    public boolean onKeyDown(final KeyEvent event)
    {        
        boolean bHandle = false;
        // Runs before dispatch and outside the try, so reselect state sees every key down, even
        // one whose handler throws.
        mHTCIMEInfo.reselectAD.checkPoint(event);

        try
        {
            int keyCode = event.getKeyCode();
            
            // The top byte picks the handler and the low 24 bits go to it. For example, 0x03000041
            // gives HiKeyCode 0x03000000 (50331648) and LoKeyCode 0x41. A key code with bit 31 set
            // gives a negative HiKeyCode that matches no case.
            int HiKeyCode = (keyCode & (~0x00ffffff)); 
            int LoKeyCode = keyCode & (0x00ffffff);
            
            switch(HiKeyCode)
            {
            // VK system key code
            case 0:
                bHandle = handleSystemKeyDown( mInputConnection, LoKeyCode, event );    
                break;
            case 50331648: // QWERTY key
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, DummyPos, event, false);
                break;
            case 134217728: // QWERTY key, landscape
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, DummyPos, event, true);
                break;
            case 100663296: // QWERTY key long press
                bHandle = handleQWERTYKeyLongPress( mInputConnection, LoKeyCode, event, false);
                break;                
            case 150994944: // QWERTY key long press, landscape
                bHandle = handleQWERTYKeyLongPress( mInputConnection, LoKeyCode, event, true);
                break;
                
            case 117440512: // FN key
                bHandle = handleFNKeyDown ( mInputConnection, LoKeyCode, event );
                break;
            case 33554432: // SIP key
                bHandle = handleSIPKeyDown( mInputConnection, LoKeyCode, event, 0);
                break;
            case 16777216: // SIP key
                bHandle = handleSIPKeyDown( mInputConnection, LoKeyCode, event, 1);
                break;
            case 83886080: // SIP key long press
                bHandle = handleSIPKeyLongPress( mInputConnection, LoKeyCode, event, 0);
                break;
            case 67108864: // SIP key long press
                bHandle = handleSIPKeyLongPress( mInputConnection, LoKeyCode, event, 1);
                break;
            case 251658240: // unicode character
                // The 24-bit low part is cast to char, so only its low 16 bits reach the handler.
                handleUnicodeChar(mInputConnection, (char)LoKeyCode, event);
                bHandle = true;
                break;

            default:
                break;
            }   
        }
        catch(AndroidException e)
        {
            // On AndroidException the trace is printed and the key reports unhandled; the
            // candidate flag below is still refreshed.
            e.printStackTrace();
        }

        // Recomputed on every call, whether or not the key was handled.
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }

    @Override
    public boolean onKeyUp(KeyEvent event)
    {
        boolean bHandle = false;

        int keyCode = event.getKeyCode();
        
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
            
        // Without a position only high byte 0 (system keys) is handled on key up; every other key
        // returns false.
        switch(HiKeyCode)
        {
        // VK system key code
        case 0:
            bHandle = handleSystemKeyUp( mInputConnection, LoKeyCode, event );    
            break;   
        }   
        
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }
    
    @Override
    public boolean onKeyDown(final KeyEvent event, int pos_x, int pos_y)
    {           
        boolean bHandle = false;

        mHTCIMEInfo.reselectAD.checkPoint(event);
        
        int keyCode = event.getKeyCode();
        
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
        
        try
        {            
            switch(HiKeyCode)
            {
            case 50331648: // QWERTY key
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);            
                break;
            case 134217728: // QWERTY key, landscape
                bHandle = handleQWERTYKey( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);  
                break;
            case 318767104: // QWERTY region key
                bHandle = handleQWERTYKey_RegnPD( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);
                break;
            case 402653184: // QWERTY region key, landscape
                bHandle = handleQWERTYKey_RegnPD( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);
                break;  
            case 587202560: // QWERTY auto-completion key
                bHandle = handleQWERTYKeyAC( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);
                break;                
            case 671088640: // QWERTY auto-completion key, landscape
                bHandle = handleQWERTYKeyAC( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);
                break;                
            // In this positional overload 67108864 and 83886080 both go to handleCMPQWKeyPB, while
            // onKeyDown(KeyEvent) treats the same values as SIP long press.
            case 67108864:
            case 83886080:
                bHandle = handleCMPQWKeyPB( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event);
                break;
                
            default:
                
                break;
            }        
        }
        catch(AndroidException e)
        {
            e.printStackTrace();
        }
        
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }

    @Override
    public boolean onKeyUp(KeyEvent event, int pos_x, int pos_y)
    {        
        boolean bHandle = false;
        
        int keyCode = event.getKeyCode();
        
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
        
        try
        {
            switch(HiKeyCode)
            {
            case 855638016: // QWERTY key up
                handleQWERTYKeyUP( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, false);
                break;               
            case 939524096: // QWERTY key up, landscape
                handleQWERTYKeyUP( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), event, true);
                break;                
            }
        }
        catch(AndroidException e)
        {
            e.printStackTrace();
        }
        
        mIMData.imHasCandidate = (mPasteCandString != null);
        return bHandle;
    }

    @Override
    public void onDestroy()
    {
      scanArticleForCustomWord_ReceiverUnReg();
    }
    
    
    // Method for reselect AD
    
    
    /**
     * Check active state RAD.
     * 
     * @return true, if is active
     */
    public boolean isActiveRAD()
    {
        return mHTCIMEInfo.reselectAD.isActive();
    }
    
    /**
     * Check need reset need reset_on_update selection.
     * 
     * @return true, if needed
     */
    public boolean needReset_onUpdateSelection()
    {
        return mHTCIMEInfo.reselectAD.needReset_onUpdateSelection();
    }
    
    /**
     * Reset rad.clear() 
     */
    public void resetRAD()
    {
        mHTCIMEInfo.reselectAD.clear();
    }
    
    // Method for KeyCorrect
    
    @Override
    public int keyRegionCorrect(int keyCode, int pos_x, int pos_y)
    {       
        // Stays -1 when mode is 1 and the high byte matches none of the four QWERTY cases.
        int newKeyID = -1;
     
        int HiKeyCode = (keyCode & (~0x00ffffff)); 
        int LoKeyCode = keyCode & (0x00ffffff);
        
        if (1 == mMode)
        {
            try
            {
                // With no composing word and a letter or digit right next to the cursor, the key
                // is returned uncorrected, so typing inside an existing word is never region
                // corrected.
                if (mPasteCandString == null)
                {
                    CharSequence str = Static.getTextBeforeCursor(1);
                        if (str != null && str.length() != 0)
                        {
                            if ( Character.isLetter(str.charAt(0)) ||
                                 Character.isDigit(str.charAt(0)) )
                            {
                                return LoKeyCode;
                            }
                        } // end if (str != null)
                        
                        str = mInputConnection.getTextAfterCursor(1, 0);
                        if(str != null && str.length() != 0)
                        {
                            if ( Character.isLetter(str.charAt(0)) ||
                                    Character.isDigit(str.charAt(0))  )
                            {
                                return LoKeyCode;
                            }
                        }
                } // end if (mPasteCandString == null)
            }
            catch(Exception ex)
            {
                // A failure reading the surrounding text is only logged; correction continues.
                Log.i("XT9IME", "[keyRegionCorrect]: IMF's mInputConnection.getTextBeforeCursor failed, ex="+ex);
            }
            
            // Fewer than two composed characters turns enlargement off; this method never turns it
            // back on.
            if(mPasteCandString == null || mPasteCandString.length() < 2 )
                disableKeyEnlarge = true;

            switch(HiKeyCode)
            {
                case 50331648: // QWERTY key
                    newKeyID = handleQWERTYKey_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), false);            
                    break;
                case 134217728: // QWERTY key, landscape
                    newKeyID = handleQWERTYKey_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), true);  
                    break;                
                case 100663296: // QWERTY key long press
                    newKeyID = handleQWERTYKeyLongPress_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), false);  
                    break;                
                case 150994944: // QWERTY key long press, landscape
                    newKeyID = handleQWERTYKeyLongPress_RegnCorec( mInputConnection, LoKeyCode, new Position(pos_x, pos_y), true);  
                    break;                    
            }
            return newKeyID;
        }
        else
        {
            return LoKeyCode;
        }
    }
    
    /**
     * Checks whether the word holds an auto-completion mark, a '<' before a '>'.
     * @param word the word
     * @return true, if successful
     */

    private boolean isAutoCompleted(String word )
    {
		  // Uses the first '<' and the first '>'. "ab<c>" gives true; "a>b<c" gives false because
		  // '>' at 1 comes before '<' at 3. word must not be null.
		  int autoCmp_Start = word.indexOf('<');
		  int autoCmp_End   = word.indexOf('>');
		  if( (-1 != autoCmp_Start) && (-1 != autoCmp_End) )
		  {
			  if(autoCmp_Start < autoCmp_End)
				  return true;
		  }
		  return false;
    }
    

    /**
     * <BF> Find intelligent SIP key. </BF>
     * .
     *
     * @param ch the word is want to key register
     * @param org_key_id the original ID
     * @param landScape the landScape mode
     * 
     * @return the new key id
     */
    private int findQwertySIPRegKey(char ch, int org_key_id,  boolean landScape)
    {
        CharSequence [] key_text;
        
        if(landScape)
            key_text = L_QWERTY_Text_Lower;
        else
            key_text = QWERTY_Text_Lower;
        
        // Compared against the first character of each label, so the first matching index wins.
        // Empty labels are skipped, and with no match the original key is kept.
        char lower_ch = Character.toLowerCase(ch);
        
        for (int i=0; i < key_text.length; i++)
        {
            if( key_text[i].length()>0 && lower_ch == key_text[i].charAt(0) )
            {
                return i;
            }
        }
        
        return org_key_id;
    }
    
    /** 
     * <BF> QWERTY sip key Region taped correction. </BF>
     * .
     *
     * @param inputConnection the input connection
     * @param orgKeyIdx the original key index from keyMap
     * @param pos the touch point
     * @param landScape the landscape mode
     * 
     * @return int which mean the correcting key value of VirtualKEY
     */
    public int handleQWERTYKey_RegnCorec(InputConnection inputConnection, int orgKeyIdx, Position pos, boolean landScape)
    {
        int real_handle_key = mapQWERTYKdbIndex(orgKeyIdx, landScape);
        int user_word_idx = 0;
        
        // After the reset both fields hold orgKeyIdx, so every path that makes no correction
        // returns the original key.
        enlargeKeyCache.reset();
       
        enlargeKeyCache.SIP_key_orign = orgKeyIdx; // save original.
        enlargeKeyCache.SIP_key_corec = orgKeyIdx;

        // Matches on the mapped index; -1 and the listed values skip correction and return
        // orgKeyIdx.
        switch(real_handle_key){
        // keys excluded from region correction
        case -1 :
        case 100:
        case 102:   
        case 103: 
        case 104:
        case 105: 
            break;
            
        default:
            if ( disableKeyEnlarge ==  false)
            {
                // Step.0 Get approximation answer as user taped point.
                nativeProcessTap(real_handle_key, pos.x, pos.y);
                
                int cand_cnt = nativeGetCandCount();
                int engine_suggested_idx = nativeGetActiveWordIndex();
                
                // Candidate 0 is taken as the exact tapped word and compared with the engine's
                // active word. Both are lowercased so case alone never causes a correction.
                if (cand_cnt > 0)
                {
                    
                    // Step1. Check the point input word not be suggest by IME Engine.
                    String exacted_word = Static.getWCL(user_word_idx, nativeGetCandString(user_word_idx));
                    String engine_suggested_word = 
                        ( ( engine_suggested_idx == user_word_idx) ? exacted_word : Static.getWCL(engine_suggested_idx, nativeGetCandString(engine_suggested_idx)));
                        
                    exacted_word         = exacted_word.toLowerCase();
                    engine_suggested_word= engine_suggested_word.toLowerCase();
    
                    if(engine_suggested_idx == user_word_idx )
                    {
                         enlargeKeyCache.SIP_key_corec = orgKeyIdx;
                         isKeyEnlarge = false;
                    }
                    else if (engine_suggested_word.startsWith(exacted_word.substring(0, exacted_word.length() - 1 )) )
                    {
                        char  key_char = engine_suggested_word.charAt(exacted_word.length()-1);
                        enlargeKeyCache.SIP_key_corec = findQwertySIPRegKey(key_char, orgKeyIdx, landScape);
                        
                        // A match that maps back to the original key counts as no correction.
                        isKeyEnlarge = (enlargeKeyCache.SIP_key_corec == orgKeyIdx)? false : true;
                    }
                    else 
                    {
                        enlargeKeyCache.SIP_key_corec = orgKeyIdx;
                        isKeyEnlarge = false;
                    }
                    
                    // When corrected, one engine symbol is cleared so the uncorrected tap does not
                    // stay in the engine. Otherwise the candidate count and suggested index are
                    // cached.
                    if(isKeyEnlarge == true)
                    {
                        nativeClearOneSymb();
                    }
                    else
                    {
                        enlargeKeyCache.cache.cand_cnt = cand_cnt;
                        enlargeKeyCache.cache.engSug_Idx = engine_suggested_idx;
                    }
                }
                else
                { // No candidate for the tapped point.
                    enlargeKeyCache.SIP_key_corec = orgKeyIdx;
                }
            }
            else
            {
                enlargeKeyCache.SIP_key_corec = orgKeyIdx;
            break;
        }
        
        }
        
        return enlargeKeyCache.SIP_key_corec ;
    }
    public int handleQWERTYKeyLongPress_RegnCorec(InputConnection inputConnection, int orgKeyIdx, Position pos, boolean landScape) 
    {
        int ret_val = orgKeyIdx;
        
        int real_handle_key = mapQWERTYKdbIndex(orgKeyIdx, landScape);

        switch(real_handle_key)
        {
        // keys excluded from region correction
        case -1 :
        case 100:
        case 102:   
        case 103: 
        case 104:
        case 105: 
            break;
            
        default:

            // While enlargement is off, ret_val stays orgKeyIdx and the cache is left alone.
            if(disableKeyEnlarge == true)
            {
            }
            else
            {
                // A long press after a corrected tap returns the original key, undoing the
                // correction. Without a correction, the tapped symbol is cleared and the cache
                // reset instead.
                if( isKeyEnlarge )
                {
                    ret_val = enlargeKeyCache.SIP_key_orign;
                }
                else
                {
                    ret_val = orgKeyIdx;

                    nativeClearOneSymb();
                    
                    enlargeKeyCache.reset();
                    
                }
                
                // After any long press that reaches here, enlargement stays off and the correction
                // flag is cleared.
                disableKeyEnlarge = true;
                isKeyEnlarge      = false;
            }
            break;
        }
        
        return ret_val;
    }
        
    
    /**
     * 
     * include AuotCompeltion function.
     */
    public boolean handleQWERTYKeyAC( InputConnection inputConnection, int ucode, Position pos, KeyEvent event, boolean landScape)
    throws AndroidException
    {
        boolean is_handled = true;

        // In mode 1 with no composing word, a letter or digit before the cursor sends the key to
        // the discrete path; every other mode 1 case goes regional. Other modes are always
        // discrete.
        if ( 1 == mMode )
        {
            if (  ( mPasteCandString == null ) && ( !mQW_DsblPd_Word ) )
            {
                CharSequence str = Static.getTextBeforeCursor(1);
                boolean inString = false;
                
                if (str != null && str.length() != 0)
                {
                    if ( Character.isLetter(str.charAt(0)) ||
                         Character.isDigit(str.charAt(0))    )
                        inString = true;
                }



                if (inString)
                    is_handled = handleQWERTYKeyAC_Dscr (inputConnection, ucode, pos, event, landScape);
                else
                    is_handled = handleQWERTYKeyAC_Regn  (inputConnection, ucode, pos, event, landScape);
            }
            else if(mQW_DsblPd_Word)
            {
                is_handled = handleQWERTYKeyAC_Regn  (inputConnection, ucode, pos, event, landScape);
            }
            else
            {
                is_handled = handleQWERTYKeyAC_Regn  (inputConnection, ucode, pos, event, landScape);
            }
            
        }
        else
            is_handled = handleQWERTYKeyAC_Dscr (inputConnection, ucode, pos, event, landScape);
        return  is_handled;
    }    
    public boolean handleQWERTYKeyAC_Regn( InputConnection inputConnection, int ucode, Position pos, KeyEvent event, boolean landScape)
    throws AndroidException
    {
        // Bit 23 marks an auto-completion key and the low 23 bits are the character. For example,
        // 0x800061 gives flag 1 and character 0x61. The flag equals 1 only when no bit above 23 is
        // set.
        int is_autoComplete = (ucode >> 23);
        ucode = ( ucode & 0x7fffff);
                    
        // A flagged key replaces the last composed character: it is dropped from both the
        // composing string and the engine before the new one is appended.
        if(is_autoComplete == 1 && ( null != mPasteCandString ) && (mPasteCandString.length() > 0)  )
        {
            
            mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() -1);
            mNativeInfo.selLstModeByEWLen(true);
            mNativeInfo.spellCheckModeByEWLen(true);
            nativeClearOneSymb();
        }
        if (  null != mPasteCandString )
        {
            mPasteCandString = mPasteCandString.concat(String.valueOf((char)ucode));
        }
        else
        {
            mPasteCandString =  String.valueOf((char)ucode);
        }
        
        replaceInlineString(mInputConnection, mDummyString, mPasteCandString, true);  
        
        nativeAddSymbol( ucode  );

        candidate_count= buildWCL_QW( inputConnection );

        return true;
    }
    public boolean handleQWERTYKeyAC_Dscr( InputConnection inputConnection, int ucode, Position pos, KeyEvent event, boolean landScape)
    throws AndroidException
    {
 
        int is_autoComplete = (ucode >> 23);
        ucode = ( ucode & 0x7fffff);
        
        // Type 19 always sends a DEL key. Other types delete one character before the cursor only
        // when the key is flagged.
        boolean isLunaLightIM = (19 == mHTCIMMData.mInputMethodType);
        
        // The batch edit makes the editor receive the deletion and the insertion as one change.
        mInputConnection.beginBatchEdit();
        if(!isLunaLightIM)
        {
            if(is_autoComplete == 1)
            {
                Static.deleteSurroundingText(1, 0);
            }
        }
        else
        {
            doNormalKey(KeyEvent.KEYCODE_DEL);
        }
        
        replaceInlineString(inputConnection, "", String.valueOf((char)ucode), false);
        mInputConnection.endBatchEdit();

        return true;
    }

    public boolean handleQWERTYKeyUP( InputConnection inputConnection, int keyIndex, Position pos, KeyEvent event, boolean landScape) 
    throws AndroidException
    {       
        boolean bHandle = false;
        
        // Key up redoes the key. In the regional paths, auto-substitution is rolled back, the last
        // composed character and one engine symbol are dropped, and the key is handled regionally.
        // In the discrete paths, the character before the cursor is deleted and the key is handled
        // discretely.
        if ( 1 == mMode )
        {
            if (  ( mPasteCandString == null ) && ( !mQW_DsblPd_Word ) )
            {
                CharSequence str = Static.getTextBeforeCursor(1);
                boolean inString = false;
                
                if (str != null && str.length() != 0)
                {
                    if ( Character.isLetter(str.charAt(0)) ||
                         Character.isDigit(str.charAt(0))    )
                        inString = true;
                }


                if (inString)
                {
                    Static.deleteSurroundingText(1, 0);
                    bHandle = handleQWERTYKey_Dscr(inputConnection, keyIndex, event, landScape);
                }
                else
                {
                    mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack( mPasteCandString );

                    if ( null != mPasteCandString )
                    {
                        mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() - 1 );

                    }
                    nativeClearOneSymb();
                    
                    bHandle = handleQWERTYKey_Regn(inputConnection, keyIndex, pos, event, landScape);
                }
            }
            else if ( mQW_DsblPd_Word )
            {
                mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack( mPasteCandString );

                if ( null != mPasteCandString )
                {
                    mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() - 1 );
                }
                nativeClearOneSymb();
                
                bHandle = handleQWERTYKey_Regn(inputConnection, keyIndex, pos, event, landScape);
            }
            else
            {
                
                mPasteCandString = mHTCIMEInfo.autoSubstitute.rollBack( mPasteCandString );

                if ( null != mPasteCandString )
                {
                    mPasteCandString = mPasteCandString.substring(0,  mPasteCandString.length() - 1 );
                }
                nativeClearOneSymb();
                bHandle = handleQWERTYKey_Regn(inputConnection, keyIndex, pos, event, landScape);
                
            }
            
        }
        else
        {
            Static.deleteSurroundingText(1, 0);
            bHandle = handleQWERTYKey_Dscr(inputConnection, keyIndex, event, landScape);
        }
        
        return bHandle;         
    }   
    



    // This method build the WCL with content of Cand String
    int buildWCL(InputConnection inputConnection)
    throws AndroidException
    {
        // Returns the candidate count, or 1 for type 19 whenever the engine has any candidate.
        int ret = nativeGetCandCount();
        try
        {
            if( ret > 0 )
            {
                // Type 19 uses index 0 and shows only candidate 0; its list is not passed to
                // Static.setWCL.
                if( 19 == mHTCIMMData.mInputMethodType )
                {
                    mHTCIMEInfo.idxEngAdvised = 0;
                }
                else
                {
                    mHTCIMEInfo.idxEngAdvised = nativeGetActiveWordIndex();
                }
                // All four indices start at the engine-advised index.
                mHTCIMEInfo.idxIMEAdvised = mHTCIMEInfo.idxEngAdvised;
                mHTCIMEInfo.idxWCLActived = mHTCIMEInfo.idxEngAdvised;
                mHTCIMEInfo.idxPastedCand = mHTCIMEInfo.idxEngAdvised;
                
                if( 19 == mHTCIMMData.mInputMethodType )
                {
                    ret = 1;
                    mHTCIMEInfo.selectionList = nativeGetCandString(0);
                }
                else
                {
                    mHTCIMEInfo.selectionList = nativeGetWCLString();
                    Static.setWCL(mHTCIMEInfo.selectionList);                
                }
                mHTCIMM.setWCLTextByID( mHTCIMEInfo.selectionList, mHTCIMEInfo.idxWCLActived, 0);
                mWCLDisplay = true;

                // A substitute string takes precedence over the plain candidate. With no composing
                // string the word is inserted. Otherwise it replaces the old inline text, and only
                // in that branch does the plain candidate go through Static.getWCL.
                if( null == mPasteCandString )
                {
                    mPasteCandString = nativeGetSubstituteString( mHTCIMEInfo.idxPastedCand );
                    if( null == mPasteCandString )
                    {
                        mPasteCandString = nativeGetCandString(mHTCIMEInfo.idxPastedCand);
                    }
                    
                    insertInlineString( inputConnection, mPasteCandString, true );
                }
                else
                {
                    String newStr = nativeGetSubstituteString( mHTCIMEInfo.idxPastedCand );
                    if( null == newStr )
                    {
                        newStr = nativeGetCandString( mHTCIMEInfo.idxPastedCand );
                        
                        newStr = Static.getWCL(mHTCIMEInfo.idxPastedCand, newStr);
                    }
                    
                    replaceInlineString( inputConnection, mPasteCandString, newStr, true );
                    
                    mPasteCandString = newStr;
                }
            }
            else
            {
                // With no candidates, the inline text is removed, the composing string becomes
                // null and the list is cleared.
                if(null != mPasteCandString)
                {
                    replaceInlineString( inputConnection, mPasteCandString,"", true);
                    mPasteCandString = null;
                }
    
                mPasteCandString = null;
                
                clearWCL();
            }

            // Skipped when DeadObjectException is thrown; that exception is swallowed and ret is
            // still returned.
            mWCLSELECTION = WCLSELECTION.WORDS;
         
        }
        catch (DeadObjectException ex) {
        }
        
        return ret;
    }
    
    
}
