/*
 * Keeps shared static state and helpers that reach into the host input method's keyboard objects
 * through reflection, reading and writing public fields such as popupCharacters, label and
 * mKeyboard by name. Key geometry goes through modifyKeyWidth, modifyHGap, modifyVGap and
 * modifyKeyHeight, which apply width and height adjustments from shared preferences and scale
 * widths up for landscape layouts on screens wider or taller than 800 pixels; downScaleTouchPoint
 * maps touches back by the inverse factor. setmSpecTerms appends smileys and domains to a term
 * list and records their start indexes, which getSmileyCode and getDomainKeyCode fold into key
 * codes. updateKeys rewrites popup characters per language, once per language or view change. The
 * prefs field is filled lazily from service and shared by every method.
 */
package melbelio.ime;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class Static{

	/**
	 * Language number read by updateKeys to pick popup strings; it compares it with
	 * lastUpdatedLang to skip repeat work.
	 */
	public static int currentLang;
	/**
	 * Screen size read by scaleKeyWidth; landscape scaling applies only when either dimension
	 * exceeds 800.
	 */
	public static int lastScreenHeight;
	public static int lastScreenWidth;
	/**
	 * Starts at -1 and "" so the first updateKeys call never matches and always runs.
	 */
	public static int lastUpdatedLang = -1;
	public static String lastUpdatedKB = "";
	/**
	 * Current keyboard view object; updateKeys does nothing while it is null.
	 */
	public static Object sipObj = null;
	
	/**
	 * Gate for updateDotComKey; while false, the domain key's popup is left untouched.
	 */
	public static boolean customDomainsToggle = false;


	
	/**
	 * Replaces the key's popupCharacters with the domain list from preferences, keeping a "0"
	 * entry at the same position it held. Example: a pool of "0 .net .com" gives zeroIdx 0, so the
	 * new popup starts with "0". Any reflection or field failure is logged and the key keeps its
	 * old popup.
	 */
	public static void updateDotComKey(Object key){
		//if CUSTOMDOMAINS is on ...
		if (customDomainsToggle)
			try {
				Field popupField = key.getClass().getField("popupCharacters");
				String pool = popupField.get(key).toString();
				int zeroIdx = -1;
				
				//remember where a "0" entry sits so it is kept in the new list
				if(pool.contains("0")){
					String[] poolArray = pool.split("\\s+");
					// If "0" appears more than once, the last match wins, because the loop does
					// not stop early.
					for(int i=0;i<poolArray.length;i++)
						if(poolArray[i].trim().equals("0"))
								zeroIdx = i;
					
				}
				popupField.set(key,getPopupDomains(zeroIdx));
				
			} catch (Exception e) {
				log(e.toString());
			}//end catch
	}//end set dotCom

	
	/**
	 * Returns one of two fixed codes, depending on whether a particular list-view class can be
	 * loaded at runtime. A failed lookup is swallowed and leads to the second code.
	 */
	public static int getPhoneWaitCode(){
		Class<?> decodeObj = null;
		
		try {
			decodeObj = Class.forName("com.htc.widget.HtcListView");
		} catch (Exception e) {}
		
		if(decodeObj != null)
			return 0xf000077;
		
		
		return 0xf00003b;
	}
	
	
	/**
	 * Set by startLoadKeyboard and read by scaleKeyWidth, so startLoadKeyboard must run before key
	 * widths are computed for a layout.
	 */
	public static boolean loadKBIsLandscape = false;		
	
	/**
	 * Inverse of the last width factor; downScaleTouchPoint uses it only once landscapeScaled has
	 * been set.
	 */
	public static float landscapeDownScale =1.0f;
	public static boolean landscapeScaled = false;
	/**
	 * Compares the resource id being loaded with the landscape layout ids, which are read by
	 * reflection from the host's xml resource class. The flag is cleared first, so a non-matching
	 * id or any reflection failure leaves it false.
	 */
	public static void startLoadKeyboard(int kb){
		loadKBIsLandscape=false;
		
		try{
			Class<?> kbXML = Class.forName("com.htc.android.htcime.R$xml");
			if(		kb == kbXML.getField("land_phone_sip").getInt(null) ||
					kb == kbXML.getField("land_qwe_symbol_sip").getInt(null) ||
					kb == kbXML.getField("land_qwerty").getInt(null) ||
					kb == kbXML.getField("land_qwerty_de").getInt(null) ||
					kb == kbXML.getField("land_qwerty_engre").getInt(null) ||
					kb == kbXML.getField("land_qwerty_enrus").getInt(null) ||
					kb == kbXML.getField("land_qwerty_fr").getInt(null) ||
					kb == kbXML.getField("land_qwerty_gre").getInt(null) ||
					kb == kbXML.getField("land_qwerty_rus").getInt(null) 
						
				){//end if
				loadKBIsLandscape = true;
			}//end if landscape keys
		}catch(Exception e){
			log("startLoadKeyboard: "+e.toString());
		}
	}

	/**
	 * -1 means the value has not been read yet; once read it stays cached for the life of the
	 * process.
	 */
	public static int keyWidthAdjust = -1;
	public static int keyHeightAdjust = -1;
	public static SharedPreferences prefs = null;
	public static HTCIMEService service;
	
	
	/**
	 * Reads keyWidthAdjust lazily from preferences and clamps negatives to 0. If no preferences
	 * are available yet, -1 clamps to 0 and is cached, so later calls will not retry the read.
	 */
	public static int getWidthAdjust(){
		if(keyWidthAdjust<0){
			if(prefs == null && service != null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);
			
			if(prefs != null)
				keyWidthAdjust = Integer.valueOf( prefs.getString("keyWidthAdjust", "0"));  
			
			keyWidthAdjust = Math.max(keyWidthAdjust,0);
		}
		return keyWidthAdjust;
	}
	//height
	public static int getHeightAdjust(){
		if(keyHeightAdjust<0){
			if(prefs == null && service != null)
				prefs = PreferenceManager.getDefaultSharedPreferences(service);
			
			if(prefs != null)
				keyHeightAdjust =  Integer.valueOf( prefs.getString("keyHeightAdjust", "0"));
			
			keyHeightAdjust = Math.max(keyHeightAdjust,0);
		}
		return keyHeightAdjust;
	}
	
	/**
	 * Shifts a row's start left by half the width adjustment; for example, an adjust of 6 moves a
	 * row starting at 10 to 7.
	 */
	public static int getRowStart(int original){
		int adjust = getWidthAdjust();
		if(adjust > 0)
			return original - adjust/2;
		
		return original;
		
	}
	/**
	 * Scales a width by the larger screen side over 800 for landscape layouts. Example: on a
	 * 1280x720 screen the factor is 1.6, so a width of 50 becomes 80 and landscapeDownScale
	 * becomes 0.625.
	 */
	public static int scaleKeyWidth(int newWidth){
		if(loadKBIsLandscape && (lastScreenWidth > 800 || lastScreenHeight > 800)){
			
			float factor = (float)Math.max(lastScreenWidth,lastScreenHeight)/800f;
			newWidth =  Math.round( (float)newWidth*factor);
			landscapeScaled = true;
			landscapeDownScale = 1f/factor;
		}
		return newWidth;
	}
	/**
	 * Takes the adjustment away from each key's width, and modifyHGap adds it to the gap, so the
	 * row's total width stays the same before scaling; for example, with adjust 6 a 60-wide key
	 * becomes 54 and its gap grows by 6.
	 */
	public static int modifyKeyWidth(int original){
		int adjust = getWidthAdjust();
		if(adjust > 0 )
			return scaleKeyWidth(original - adjust);
		return scaleKeyWidth(original);
	}
	
	public static int modifyHGap(int original){
		int adjust = getWidthAdjust();
		if(adjust > 0)
			return scaleKeyWidth(original + adjust);
		return scaleKeyWidth(original);
	}
	
	/**
	 * Height works the same way as width: modifyVGap adds the adjustment to the vertical gap and
	 * modifyKeyHeight takes it off each key, but no landscape scaling is applied.
	 */
	public static int modifyVGap(int original){
		int adjust = getHeightAdjust();
		if(adjust > 0)
			return original + adjust;
		return original;
	}
	
	public static int modifyKeyHeight(int original){
		int adjust = getHeightAdjust();
		if(adjust > 0)
			return original - adjust;
		return original;
	}
	
	
	//down scale touch locations for bigger resolutions
	public static int downScaleTouchPoint(int original){
		if(!landscapeScaled)
			return original;
		
		return (int) (landscapeDownScale * (float) original);
	}
	
	
	/**
	 * Orientation value compared with o; getPaddingLeft and getPaddingRight cut padding to a third
	 * only when both equal 1.
	 */
	public static int lastO;
	/**
	 * Running total of padding and text-view widths added by the padding helpers and fixTextView;
	 * resetAccentWidth zeroes it before a new pass.
	 */
	public static int accentWidth = 0;
	public static int getPaddingLeft(int o, LinearLayout mHanisView){
		int paddingSize = mHanisView.getPaddingLeft();
		
		
		if(o==1 && lastO== 1)
			paddingSize = paddingSize / 3;
		
		accentWidth += paddingSize;
		
		return paddingSize;
	}
	/**
	 * Both padding helpers read the view's left padding, and each adds its result to accentWidth.
	 */
	public static int getPaddingRight(int o, LinearLayout mHanisView){
		int paddingSize = mHanisView.getPaddingLeft();
		if(o==1 && lastO== 1)
			paddingSize  =  (paddingSize/3);
		
		
		
		accentWidth += paddingSize;
		
		return paddingSize;
	}
	
	
	public static void resetAccentWidth(){
		accentWidth = 0;
	}
	
	
	/**
	 * Reused for text measurement; it is not synchronized, so fixTextView assumes single-threaded
	 * use.
	 */
	static Paint paint = new Paint();
	
	/**
	 * Widens a text view to fit its text and adds the final width to accentWidth. Texts shorter
	 * than two characters keep their width but are still counted. Example: measured text 30.2 on a
	 * high-resolution screen gives ceil(30.2*245/160) = 47, then at least 39 is kept.
	 */
	public static void fixTextView(TextView textView){
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		
		CharSequence text = textView.getText();
		if(text == null ||  text.length()<2)
		{
			accentWidth += layoutParams.width;
		    return;
		}
		
			int minWidth = 39;
			
			// A leading '.' raises the minimum to the current width, so such views can grow but
			// never shrink.
			if(text.charAt(0) == '.')
				minWidth = layoutParams.width;
			
			
			paint.setTextSize(textView.getTextSize());
			paint.setTextScaleX(textView.getTextScaleX());
			paint.setTypeface (textView.getTypeface());
			float textWidth = paint.measureText(text.toString() );
			
			
			
	        boolean hires = false;
	        // service must be set here; the display size chooses between the 245 and 160
	        // multipliers on the measured width.
	        WindowManager wm = (WindowManager) service.getSystemService("window");
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm);
	      
	        if(dm.widthPixels>=800 || dm.heightPixels>=800)
	                 hires = true;
	        
	        int x=(hires?245:160);
	        
	        int newWidth = (int) Math.ceil(textWidth*x/160f);
	
		    newWidth = Math.max(newWidth, minWidth);
			layoutParams.width = newWidth;
			textView.setLayoutParams(layoutParams);
			
			accentWidth += layoutParams.width;
	}
	
	
	
	
	/**
	 * Default for the smiley-set choice; getSmileys overwrites it from preferences whenever
	 * service is set.
	 */
	public static boolean androidSmileys = true;
	public static int firstSmileyIdx = -1;
	public static String[] customSmileys = null;
	
	public static int keyDomainIdx = -1;
	/**
	 * ORs the smiley start index into the low bits of a fixed base; for example, index 5 gives
	 * 0x7110005. An index of 0 or less leaves the bare base.
	 */
	public static int getSmileyCode(){
		int key = 0x7110000;
		if(firstSmileyIdx > 0)
			key |= firstSmileyIdx;
		return key;
	}
	
	public static int getDomainKeyCode(){
		int key = 0x7110000;
		if(keyDomainIdx > 0)
			key |= keyDomainIdx;
		return key;
	}
	
	
	/**
	 * Appends the smileys, then the single key domain, then the popup domains, after the original
	 * terms, recording where the smileys and key domain start. Example: 10 original terms and 9
	 * smileys give firstSmileyIdx 10 and keyDomainIdx 19.
	 */
	public static String[] setmSpecTerms(String[] original) {
		
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
		
		ArrayList<String> terms = new ArrayList<String>();
		for(String term: original)
			terms.add(term);
		
		
		
		
		//mSpecTerms
		firstSmileyIdx = terms.size();
		for(String smiley : getSmileys()){
			terms.add(smiley);
		}
		
		keyDomainIdx = terms.size();
		terms.add(getKeyDomain());
		
		for(String domain : getPopupDomains())
			terms.add(domain);
	
		
		
		// The list always holds more entries than original, so toArray returns a new, larger array
		// and the caller must use the return value.
		original = terms.toArray(original);
		return original;
	}
	
	/**
	 * Chooses custom smileys when the toggle is on and at least two entries are given, else one of
	 * two built-in sets. An empty custom string splits to one empty entry and so falls back. It
	 * also refreshes prefs, androidSmileys and customSmileys as a side effect.
	 */
	public static String[] getSmileys(){
		String[] aSmileys = new String[] {":-)" ,";-)" , ":-D" , ":-P" , "B-)" , ":-(" , ":-["  , ":'(" ,  ":-\\" ,":O"   };
		String[] nSmileys = new String[] {":)" , ";)" , ":(" , ":'(" , ":o" , ":P" , ":$" , ":/" , ":S"  };
		String[] smileys = aSmileys;
		
		if (service != null  ) {
			prefs  = PreferenceManager.getDefaultSharedPreferences(service);
			androidSmileys = prefs.getBoolean("androidSmileys", androidSmileys);
			
			boolean customSmileysToggle = prefs.getBoolean("customSmileysToggle", false);
			
			String cSmileys = prefs.getString("customSmileys", "");
			customSmileys = cSmileys.split("\\s+");
			

				if (customSmileysToggle && customSmileys !=null && customSmileys.length >=2){
					smileys = customSmileys;
				}else if (androidSmileys)
					smileys = aSmileys;
				else
					smileys =  nSmileys;
				
		}//end if have service
		
		
		return smileys;
		
	}//end getsmileys
	
	

	
	
	
	
	
	
	/**
	 * Returns the trimmed keyDomain preference, or ".com" when no preferences can be obtained.
	 */
	public static String getKeyDomain(){
		String domain = ".com";//default
		
		if(prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
			
		
		if(prefs != null)
				domain = prefs.getString("keyDomain", domain);
		
		return domain.trim();
	}
	
	/**
	 * Rebuilds the space-separated domain list, inserting "0" before the entry at zeroIndex.
	 * Example: ".net .com .org" with zeroIndex 1 gives ".net 0 .com .org". An index of -1 or one
	 * past the end inserts nothing.
	 */
	public static String getPopupDomains(int zeroIndex){
		String domChoices = ".net .com .org .edu";//default...
		if(prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
		
			

		
		if(prefs != null){
			String[] terms = prefs.getString("popupDomains", domChoices).split("\\s+");
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<terms.length;i++){
				if(zeroIndex == i){
					builder.append("0");
					builder.append(" ");
				}
				builder.append(terms[i]);
				builder.append(" ");
			}//end for each term
			
			domChoices = builder.toString().trim();
		}
		
		
		return domChoices;
	}
	
	
	
	/**
	 * Array form of the popup domains, split on runs of whitespace; used by setmSpecTerms.
	 */
	public static String[]  getPopupDomains(){
		String[] domChoices = new String []{
			".net"
			,".com"
			,".org"
			,".edu"
		};//default...
		if(prefs == null && service != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
			
		if(prefs != null){
			domChoices  = prefs.getString("popupDomains", ".net .com .org .edu").split("\\s+");
		}
		
		
		return domChoices;
	}//end get domains 	
	
	/**
	 * Matches the whole text against the last-read custom smileys and then the fixed smileys list;
	 * text shorter than two characters is never a smiley.
	 */
	public static boolean isSmiley(CharSequence smileyChar){
		if (smileyChar.length() >=2){		
			String sm = smileyChar.toString();
			if ( customSmileys !=null)
				for(String s : customSmileys)
					if (s.equals(sm))
						return true;
			
			
			for(String s : smileys )
				if (s.equals(sm))
					return true;
		}//end length check
		return false;
	}//end isSmiley
	
	/**
	 * Fixed list checked by isSmiley; it is separate from the sets getSmileys returns.
	 */
	public static String[] smileys = new String[] {":)", ":-)", ";-)", ":-D", ":-P", "B-)", ":-(", ":-[", ":'(", ":-/", ":-\\", ":O",
			";)", ":(", ":'(", ":o", ":P", ":$", ":/", ":S", ":-$"};
	
	//debug helpers -------------------------
	
	
	public static void logKey(int n, Object key){
		
		try {
			int[] c = getCodes(key);
			
			
			//field name is label
			Object oLabel = key.getClass().getField("label").get(key);
			String label = null;
			if(oLabel == null)
				label = "null";
			else
				label = oLabel.toString();
			
			//pop up Characters
			Object oPopup =  key.getClass().getField("popupCharacters").get(key);
			CharSequence chS = null;
			if(oPopup == null)
				chS = "null";
			else
				chS = (CharSequence) oPopup;
					
			char[] popChars =  chS.toString().toCharArray();  
		
			int[] popCodes = new int[popChars.length];
			int idx=0;
			for(char ch : popChars){
				popCodes[idx] = ch;
				idx++;
			}
			
			Field oText = key.getClass().getField("text");
			String text = null;
			
			Object txtO = oText.get(key);
			if(txtO == null)
				text = "null";
			else
				text = txtO.toString();
			 
			float xScale = key.getClass().getField("textScale").getFloat(key);
			
			
			log("key "+n+" label:"+label   +" text:"+text+" popup:"+chS+"  s:"+xScale+" c:"+Arrays.toString(c) );
		} catch (Exception e) {
			log("key "+n+": "+e.toString());
		}
		
	}
	
	/**
	 * Swaps the values of one public field between two objects, looking the field up on a's class;
	 * any failure is ignored and both objects may be left as they were.
	 */
	static void swapFields(Object a, Object b, String fieldName){
		try {
			Class<?> cls = a.getClass();
			Field field = cls.getField(fieldName);
			
			Object aObj =field.get(a);
			Object bObj =field.get(b);
			
			field.set(a, bObj);
			field.set(b, aObj);
		} catch (Exception e) {}
	}
	
	//localize the popup characters of the current keyboard once per language / keyboard change
	public static void updateKeys(){
		if(sipObj == null || service == null)
			return;
		
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(service);
		
		boolean enabled = prefs.getBoolean("localizePopups", true);
		if(!enabled)
			return;
		
		String name = sipObj.getClass().getName();
		try {
			// The language and view class are recorded before the keys are changed, so a failure
			// partway is not retried until either one changes.
			if(currentLang == lastUpdatedLang && lastUpdatedKB.equals(name))
				return;
			
			lastUpdatedLang = currentLang;
			lastUpdatedKB = name;
			
			// The two QWERTY view classes share one keyboard field and one getKey(int) lookup, so
			// one block fills in each key's popupCharacters by language.
			if(name.equals("com.htc.android.htcime.ezsip.PortQwertySIPView")
					|| name.equals("com.htc.android.htcime.ezsip.LandQwertySIPView")){
				Object kbO = sipObj.getClass().getField("mKeyboard").get(sipObj);
				Method getKey = kbO.getClass().getMethod("getKey", int.class);
				
				Object key = getKey.invoke(kbO, 97);
				String popupChars;
				switch(currentLang){
					case 1:
						popupChars = "1 \u00e0 \u00e1 \u00e2 \u00e3 \u00e4 \u00e5 \u00e6 \u0105";
						break;
					case 2:
						popupChars = "! \u00e4 \u00e0 \u00e1 \u00e2 \u00e3 \u00e5 \u00e6 \u0105";
						break;
					case 8:
						popupChars = "! \u00e6 \u00e5 \u00e1 \u00e4 \u00e0 \u00e2 \u00e3 \u0105";
						break;
					case 9:
						popupChars = "! \u00e4 \u00e5 \u00e6 \u00e0 \u00e1 \u00e2 \u00e3 \u0105";
						break;
					case 10:
						popupChars = "! \u00e5 \u00e6 \u00e1 \u00e4 \u00e0 \u00e2 \u00e3 \u0105";
						break;
					case 13:
						popupChars = "! \u0105 \u00e0 \u00e1 \u00e2 \u00e3 \u00e4 \u00e5 \u00e6";
						break;
					default:
						popupChars = "! \u00e0 \u00e1 \u00e2 \u00e3 \u00e4 \u00e5 \u00e6 \u0105";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 99);
				switch(currentLang){
					case 13:
						popupChars = "' \u0107 \u00e7 \u010d";
						break;
					default:
						popupChars = "' \u00e7 \u0107 \u010d";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 117);
				switch(currentLang){
					case 2:
						popupChars = "\u0171 \u016f \u00fb \u00fa \u00f9 \u00fc 7";
						break;
					default:
						popupChars = "\u0171 \u016f \u00fc \u00fb \u00fa \u00f9 7";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 102);
				popupChars = "$ \u20ac \u00a3";
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 101);
				switch(currentLang){
					case 13:
						popupChars = "3 \u0119 \u00e8 \u00e9 \u00ea \u00eb \u011b";
						break;
					default:
						popupChars = "3 \u00e8 \u00e9 \u00ea \u00eb \u0119 \u011b";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 108);
				switch(currentLang){
					case 13:
						popupChars = "\u013e \u013a \u0142 /";
						break;
					default:
						popupChars = "\u013e \u013a \u0142 /";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 110);
				switch(currentLang){
					case 13:
						popupChars = "\u0148 \u00f1 \u0144 -";
						break;
					default:
						popupChars = "\u0148 \u0144 \u00f1 -";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 111);
				switch(currentLang){
					case 2:
						popupChars = "\u0151 \u00f8 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f6 9";
						break;
					case 8:
						popupChars = "\u0151 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f6 \u00f8 9";
						break;
					case 9:
						popupChars = "\u0151 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f8 \u00f6 9";
						break;
					case 10:
						popupChars = "\u0151 \u0153 \u00f5 \u00f4 \u00f3 \u00f2 \u00f6 \u00f8 9";
						break;
					case 13:
						popupChars = "\u0151 \u00f8 \u0153 \u00f6 \u00f5 \u00f4 \u00f2 \u00f3 9";
						break;
					default:
						popupChars = "\u0151 \u00f8 \u0153 \u00f6 \u00f5 \u00f4 \u00f3 \u00f2 9";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 115);
				switch(currentLang){
					case 13:
						popupChars = "@ \u015b \u00df \u015f \u0161";
						break;
					default:
						popupChars = "@ \u00df \u015b \u015f \u0161";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 113);
				switch(currentLang){
					case 1:
						popupChars = "!";
						break;
					default:
						popupChars = "1";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 119);
				switch(currentLang){
					case 1:
						popupChars = "_";
						break;
					default:
						popupChars = "2";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 121);
				switch(currentLang){
					case 2:
						popupChars = "_ \u00fd \u00ff";
						break;
					default:
						popupChars = "6 \u00fd \u00ff";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				
				key = getKey.invoke(kbO, 122);
				switch(currentLang){
					case 1:
						popupChars = "2 \u017a \u017c \u017e";
						break;
					case 2:
						popupChars = "6 \u017a \u017c \u017e";
						break;
					case 13:
						popupChars = "_ \u017c \u017a \u017e";
						break;
					default:
						popupChars = "_ \u017a \u017c \u017e";
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
			}else if(name.equals("com.htc.android.htcime.ezsip.Port12KeySIPView")){
				Object kbO = sipObj.getClass().getField("mKeyboard").get(sipObj);
				Method getKey = kbO.getClass().getMethod("getKey", int.class);
				
				Object key = getKey.invoke(kbO, 97);
				String popupChars;
				int alignIndex;
				switch(currentLang){
					case 8:
						popupChars = "\u00e6 c b a 2 A B C \u00c6";
						alignIndex = 4;
						break;
					case 9:
						popupChars = "\u00e4 \u00e5 c b a 2 A B C";
						alignIndex = 5;
						break;
					case 10:
						popupChars = "\u00e6 c b a 2 A B C \u00c6";
						alignIndex = 4;
						break;
					default:
						popupChars = "c b a 2 A B C";
						alignIndex = 3;
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				key.getClass().getField("alignIndex").setInt(key, alignIndex);
				
				// Same rule for this key: "o n m O N M 6" puts "6" at 6, and the nine-entry lists
				// put it at 8.
				key = getKey.invoke(kbO, 109);
				switch(currentLang){
					case 8:
						popupChars = "\u00f8 o n m \u00d8 O N M 6";
						alignIndex = 8;
						break;
					case 9:
						popupChars = "\u00f6 o n m \u00d6 O N M 6";
						alignIndex = 8;
						break;
					case 10:
						popupChars = "\u00f8 o n m \u00d8 O N M 6";
						alignIndex = 8;
						break;
					default:
						popupChars = "o n m O N M 6";
						alignIndex = 6;
						break;
				}
				key.getClass().getField("popupCharacters").set(key, popupChars);
				key.getClass().getField("alignIndex").setInt(key, alignIndex);
			}
		} catch (Exception e) {
			// Any reflection or invocation error ends the update, and the keys set so far keep
			// their new popups.
			log("updateKeys: "+e.toString());
		}
	}
}
