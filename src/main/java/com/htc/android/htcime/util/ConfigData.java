/*
 * Loads the input method's settings into the fields of HTCIMMData when the service starts, and
 * also holds helpers that write settings as "name=[v|v]" lines and read them back. initSettings
 * runs the steps in a fixed order: it resolves the model ID from a string resource, reads feature
 * flags from boolean resources, fills the per-input-type default tables, reads the bias defaults
 * from dimension resources, and then loads the user preferences. Preference loading depends on an
 * integer "MODIFIED" key in the default SharedPreferences. Its value decides how many groups of
 * values are reread, and it is reset to 0 after each load. So a later loadConfigFromSettings call
 * rereads nothing until something like updateLocaleToSharePrefs raises the key again.
 */
package com.htc.android.htcime.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.htc.android.htcime.HTCIMEService;
import com.htc.android.htcime.HTCIMMData;
import com.htc.android.htcime.R;

import java.io.BufferedWriter;
import java.io.IOException;

public class ConfigData {
	private final String TAG="ConfigData";
	private final boolean DUMPLOG=false;
	/**
	 * Pairs a model name string with the numeric ID that setModelID stores in HTCIMMData.sModelID.
	 */
	private class ModelInfo{
		String model_name;
		int  model_id;
		public ModelInfo(String name,int ID){
			model_name=name;
			model_id=ID;
		}
	}	
	private final ModelInfo[] MODEL_NAMES={
				new ModelInfo("SAPPHIRE",2),
				new ModelInfo("MEMPHIS",3),
				new ModelInfo("HERO",4),
				new ModelInfo("BAHAMAS",5),
				new ModelInfo("HEROC",6),
				new ModelInfo("ESPRESSO",7),
				new ModelInfo("LEGEND",8),
				new ModelInfo("HALO",9),
				new ModelInfo("DESIREC",10),
				new ModelInfo("INCREDIBLEC",11),
				new ModelInfo("SUPERSONIC",12)
	};
	/**
	 * Compares R.string.model_name exactly against each MODEL_NAMES entry, so "HERO" gives 4.
	 * sModelID is set to 0 first so that 0 means no entry matched; in that case an error is logged
	 * and the earlier value comes back. IDs 3, 5 and 7 also store TutorialPlayed=1 in the
	 * preferences.
	 */
	private void setModelID(HTCIMEService htcIMM){
		String model_name=htcIMM.getResources().getString(R.string.model_name);
		// Saved so that an unknown name does not leave sModelID at 0.
		int default_modelID=HTCIMMData.sModelID;

		HTCIMMData.sModelID=0;
		for(int which_model=0;which_model<MODEL_NAMES.length;which_model++){
			if(model_name.compareTo(MODEL_NAMES[which_model].model_name)==0){
				HTCIMMData.sModelID=MODEL_NAMES[which_model].model_id;
				break;
			}
		}
		if(HTCIMMData.sModelID==0){
			Log.e(TAG,"R.string.model_name ("+model_name+") can not be recognized!");
			HTCIMMData.sModelID=default_modelID;
		}
		switch(HTCIMMData.sModelID){
			case 3:
			case 5:
			case 7:
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(htcIMM.getBaseContext());
				sp.edit().putInt("TutorialPlayed", 1).commit();
				break;
			default:
				break;
		}
	}	
	void loadFeaturesConfig(HTCIMEService htcIMM){		
		HTCIMMData.sFeature_XT9ACmodule=htcIMM.getResources().getBoolean(R.bool.Feature_XT9ACmodule);
		HTCIMMData.sFeature_LessWordAccuracyImprove=htcIMM.getResources().getBoolean(R.bool.Feature_LessWordAccuracyImprove);
		HTCIMMData.sFeature_AutoSwitchSpellingCheck=htcIMM.getResources().getBoolean(R.bool.Feature_AutoSwitchSpellingCheck);		
		HTCIMMData.sFeature_BackupAgent_Enable=htcIMM.getResources().getBoolean(R.bool.Feature_sFeature_BackupAgent_Enable);		
		HTCIMMData.sFeature_CorrectBias_Enable=htcIMM.getResources().getBoolean(R.bool.Feature_CorrectBias_Enable);    
		htcIMM.getResources().getBoolean(R.bool.Feature_sFeature_VoiceInput_Enable);
		HTCIMMData.sFeature_VoiceInput_Enable=true;
	}
	/**
	 * The MODIFIED value picks which groups are reread. At 0 nothing is reread and only sTutored
	 * is set. At 1 only layout and locale are reread. At 2 the spelling, prediction, sound and
	 * vibration flags are added. At 3 the internal test and vibration tuning values are added. At
	 * 4 or more, bias parameters are also reread from Settings.System.
	 */
	public void loadConfigFromSettings(HTCIMEService htcIMM){
		htcIMM.getBaseContext().getContentResolver();		
		HTCIMMData htcIMMData=htcIMM.getShareData();
		Resources r=htcIMM.getBaseContext().getResources();
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(htcIMM.getBaseContext());
		int mod=sp.getInt("MODIFIED", 0);
		
		if(mod>0){
			// MODIFIED is reset before anything is read, so if a parse below throws, the key has
			// still been cleared and the next call skips the reload.
			sp.edit().putInt("MODIFIED", 0).commit();
			if(mod>1){
				HTCIMMData.mSpellingCheck=sp.getBoolean(r.getString(R.string.prf_spell), false);
				// One preference sets both word-completion flags through a chained assignment.
				HTCIMMData.mWordComplete=HTCIMMData.mMultitapWordComplete=sp.getBoolean(r.getString(R.string.prf_complete), true);
				HTCIMMData.mQWERTYPrediction=sp.getBoolean(r.getString(R.string.prf_QWERTY_prediction), true);
				HTCIMMData.mQWERTYSpellingCheck=sp.getBoolean(r.getString(R.string.prf_QWERTY_spell), false);
				HTCIMMData.mHWQWERTYPrediction=sp.getBoolean(r.getString(R.string.prf_HW_QWERTY_prediction), false);
				HTCIMMData.mHWQWERTYSpellingCheck=sp.getBoolean(r.getString(R.string.prf_HW_QWERTY_spell), false);
				HTCIMMData.mSoundFlag=sp.getBoolean(r.getString(R.string.prf_sound), false);
				HTCIMMData.mVibrationFlag=sp.getBoolean(r.getString(R.string.prf_vibrate), true);
			}
			if(mod>0){
				// List preferences store numbers as strings, and Integer.valueOf throws
				// NumberFormatException on text that is not numeric. mPortPrimarySIP belongs to
				// the shared data instance, not to a static field.
				htcIMMData.mPortPrimarySIP=Integer.valueOf(sp.getString(r.getString(R.string.prf_layout), "2"));			
				HTCIMMData.mLanguage=Integer.valueOf(sp.getString(r.getString(R.string.prf_locale), "0"));
			}
			if(mod>2){
				HTCIMMData.InternalTest_BiasCorrection=sp.getBoolean(r.getString(R.string.prf_internal_test_bias_correct), true);
				HTCIMMData.InternalTest_AnimHint=sp.getBoolean(r.getString(R.string.prf_internal_test_anim_hint), false);
				HTCIMMData.InternalTest_ShowHint=sp.getBoolean(r.getString(R.string.prf_internal_test_show_hint), true);
				HTCIMMData.InternalTest_TouchMovement=sp.getBoolean(r.getString(R.string.prf_internal_test_touch_movement), true);
				HTCIMMData.InternalTest_PostPrediction=sp.getBoolean(r.getString(R.string.prf_internal_test_post_prediction), false);						
	 			HTCIMMData.nonwordVibrateEnable=sp.getBoolean(r.getString(R.string.prf_nonword_vibrator_enable), false);
	 			// Byte.valueOf accepts only -128..127 and throws outside that range.
	 			HTCIMMData.nonwordVibrateTimes=Byte.valueOf(sp.getString(r.getString(R.string.prf_nonword_vibrator_times), "2"));
	 			HTCIMMData.nonwordVibratePeriod=Byte.valueOf(sp.getString(r.getString(R.string.prf_nonword_vibrator_period), "2"));
	 			HTCIMMData.mVibrateKeyUp=sp.getBoolean(r.getString(R.string.prf_vibrator_keyup), false);
	 			HTCIMMData.mVibrateTimes=Byte.valueOf(sp.getString(r.getString(R.string.prf_vibrator_times), "0"));
	 			// Only the default depends on the model. With no stored value, IDs 5 and 10 get
	 			// period 1 and every other ID gets 3.
	 			if(HTCIMMData.sModelID == 5) {
	 				HTCIMMData.mVibratePeriod=Byte.valueOf(sp.getString(r.getString(R.string.prf_vibrator_period), "1"));
	 			}
	 			else if(HTCIMMData.sModelID == 10) {
	 				HTCIMMData.mVibratePeriod=Byte.valueOf(sp.getString(r.getString(R.string.prf_vibrator_period), "1"));
	 			}
	 			else {
	 				HTCIMMData.mVibratePeriod=Byte.valueOf(sp.getString(r.getString(R.string.prf_vibrator_period), "3"));
	 			}
	 			HTCIMMData.mVibrateSkip=sp.getBoolean(r.getString(R.string.prf_vibrator_skip), true);
	 			// The stored string is an index into vibrateThreshold, so the default "2" gives
	 			// 150. An index outside 0..5 throws ArrayIndexOutOfBoundsException.
	 			HTCIMMData.mVibrateSkipThreshold=vibrateThreshold[Byte.valueOf(sp.getString(r.getString(R.string.prf_vibrator_threshold), "2"))];
			}
			if(mod>3){
				loadBiasCorrectionParameters(htcIMM);
			}
		}
		
		// Set whatever value MODIFIED had, including 0.
		HTCIMMData.sTutored=true;
	}
	/**
	 * Forcing MODIFIED to 4 makes loadConfigFromSettings reread every group, bias parameters
	 * included. That call then sets the key back to 0.
	 */
	public void loadSystemDBDefault(HTCIMEService htcIMM){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(htcIMM.getBaseContext());
		sp.edit().putInt("MODIFIED", 4).commit();
		loadConfigFromSettings(htcIMM);		
		htcIMM.getShareData();		
		HTCIMMData.sTutored=true;
		return;
	}
	/**
	 * setModelID must run before the preferences load, because the vibration period default
	 * depends on sModelID. initBiasCorrection must run first too, because
	 * loadBiasCorrectionParameters falls back on the defaults it fills. Both branches below end in
	 * a full level-4 reload.
	 */
	public void initSettings(HTCIMEService htcIMM){
		setModelID(htcIMM);
		loadFeaturesConfig(htcIMM);
		
		loadContenSensitiveValue(htcIMM);
		initBiasCorrection(htcIMM);

		//read touch screen config
		HTCIMMData.mTouchDriverDev = SIPUtils.TouchDriverFileCheck();
		
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(htcIMM.getBaseContext());
		// The default of -1 tells an absent key (first run) apart from a stored 0.
		int mod=sp.getInt("MODIFIED", -1);
		if(mod==-1){ 
			loadSystemDBDefault(htcIMM);
		}
		else {
			sp.edit().putInt("MODIFIED", 4).commit();
			loadConfigFromSettings(htcIMM);
		}
	}
	//*********
	//**** static variable
	//*********	
	public static byte mPSIPByType[]=new byte[27];
	/**
	 * These static tables are indexed by input type, hold 27 entries each, and are filled by
	 * loadContenSensitiveValue. Being static, they are shared by every ConfigData instance.
	 */
	public static boolean mPWCLViByType[]=new boolean[27];
	public static byte mLSIPByType[]=new byte[27];
	public static boolean mLWCLViByType[]=new boolean[27];
	public static byte mCapitalize[]=new byte[27];
	
	private boolean mIsCSLoadDefault=false;
	/**
	 * Matches the 27-entry length of the static per-type tables.
	 */
	private final int MAXVALUEARRAY=27;
	
	// default values indexed by input type
	private void loadContenSensitiveValue(HTCIMEService htcIMM){
		HTCIMMData immData=htcIMM.getShareData();
		// A new zeroed array replaces the previous one on every call. When sFeature_XT9ACmodule is
		// false all entries stay 0; otherwise indices 2, 5, 17 and 21 get 7.
		immData.mXT9ModuleByType=new int[MAXVALUEARRAY];
		if(HTCIMMData.sFeature_XT9ACmodule){
			immData.mXT9ModuleByType[0]=	0;
			immData.mXT9ModuleByType[1]=	0;
			immData.mXT9ModuleByType[2]=	7;
			immData.mXT9ModuleByType[3]=	0;
			immData.mXT9ModuleByType[4]=	0;
			immData.mXT9ModuleByType[5]=	7;
			immData.mXT9ModuleByType[6]=	0;
			immData.mXT9ModuleByType[7]=	0;
			immData.mXT9ModuleByType[8]=	0;
			immData.mXT9ModuleByType[9]=	0;
			immData.mXT9ModuleByType[10]=	0;
			immData.mXT9ModuleByType[11]=	0;
			immData.mXT9ModuleByType[12]=	0;
			immData.mXT9ModuleByType[13]=	0;
			immData.mXT9ModuleByType[14]=	0;
			immData.mXT9ModuleByType[15]=	0;
			immData.mXT9ModuleByType[16]=	0;
			immData.mXT9ModuleByType[17]=	7;
			immData.mXT9ModuleByType[18]=	0;
			immData.mXT9ModuleByType[19]=	0;
			immData.mXT9ModuleByType[20]=	0;
			immData.mXT9ModuleByType[21]=	7;
			immData.mXT9ModuleByType[22]=	0;
			immData.mXT9ModuleByType[23]=	0;
			immData.mXT9ModuleByType[24]=	0;
			immData.mXT9ModuleByType[25]=	0;
			immData.mXT9ModuleByType[26]=	0;
		}
		// Indices 12, 19 and 24 are not assigned in this table or in mPWCLViByType or mCapitalize.
		// They keep whatever is already there: Java's default 0 or false on the first call.
		mPSIPByType[0]=	2;
		mPSIPByType[1]=	2;
		mPSIPByType[2]=	2;
		mPSIPByType[3]=	2;
		mPSIPByType[4]=	2;
		mPSIPByType[5]=	2;
		mPSIPByType[6]=	2;
		mPSIPByType[7]=	2;
		mPSIPByType[8]=	2;
		mPSIPByType[9]=	2;
		mPSIPByType[10]=	4;
		mPSIPByType[11]=	2;
		mPSIPByType[13]=	2;
		mPSIPByType[14]=	2;
		mPSIPByType[15]=	2;
		mPSIPByType[16]=	2;
		mPSIPByType[17]=	2;
		mPSIPByType[18]=	2;
		mPSIPByType[20]=	6;
		mPSIPByType[21]=	2;
		mPSIPByType[22]=	6;
		mPSIPByType[23]=	3;
		mPSIPByType[25]=	6;
		mPSIPByType[26]=	2;
	
		mPWCLViByType[0]=	true;
		mPWCLViByType[1]=	true;
		mPWCLViByType[2]=	true;
		mPWCLViByType[3]=	true;
		mPWCLViByType[4]=	true;
		mPWCLViByType[5]=	true;
		mPWCLViByType[6]=	true;
		mPWCLViByType[7]=	true;
		mPWCLViByType[8]=	true;
		mPWCLViByType[9]=	true;
		mPWCLViByType[10]=	false;
		mPWCLViByType[11]=	false;
		mPWCLViByType[13]=	false;
		mPWCLViByType[14]=	false;
		mPWCLViByType[15]=	false;
		mPWCLViByType[16]=	false;
		mPWCLViByType[17]=	true;
		mPWCLViByType[18]=	false;
		mPWCLViByType[20]=	true;
		mPWCLViByType[21]=	true;
		mPWCLViByType[22]=	true;
		mPWCLViByType[23]=	false;
		mPWCLViByType[25]=	true;
		mPWCLViByType[26]=	true;

		// Besides 12, 19 and 24, this table and mLWCLViByType also leave 20, 22 and 25 unassigned,
		// whereas mPSIPByType sets those to 6.
		mLSIPByType[0]=	0;
		mLSIPByType[1]=	0;
		mLSIPByType[2]=	0;
		mLSIPByType[3]=	0;
		mLSIPByType[4]=	0;
		mLSIPByType[5]=	0;
		mLSIPByType[6]=	0;
		mLSIPByType[7]=	0;
		mLSIPByType[8]=	0;
		mLSIPByType[9]=	0;
		mLSIPByType[10]=	2;
		mLSIPByType[11]=	0;
		mLSIPByType[13]=	0;
		mLSIPByType[14]=	0;
		mLSIPByType[15]=	0;
		mLSIPByType[16]=	0;
		mLSIPByType[17]=	0;
		mLSIPByType[18]=	0;
		mLSIPByType[21]=	0;
		mLSIPByType[23]=	1;
		mLSIPByType[26]=	0;

		mLWCLViByType[0]=	true;
		mLWCLViByType[1]=	true;
		mLWCLViByType[2]=	true;
		mLWCLViByType[3]=	true;
		mLWCLViByType[4]=	true;
		mLWCLViByType[5]=	true;
		mLWCLViByType[6]=	true;
		mLWCLViByType[7]=	true;
		mLWCLViByType[8]=	true;
		mLWCLViByType[9]=	true;
		mLWCLViByType[10]=	false;
		mLWCLViByType[11]=	false;
		mLWCLViByType[13]=	false;
		mLWCLViByType[14]=	false;
		mLWCLViByType[15]=	false;
		mLWCLViByType[16]=	false;
		mLWCLViByType[17]=	true;
		mLWCLViByType[18]=	false;
		mLWCLViByType[21]=	true;
		mLWCLViByType[23]=	false;
		mLWCLViByType[26]=	true;

		mCapitalize[0]=	0;
		mCapitalize[1]=	1;
		mCapitalize[2]=	0;
		mCapitalize[3]=	0;
		mCapitalize[4]=	0;
		mCapitalize[5]=	0;
		mCapitalize[6]=	1;
		mCapitalize[7]=	1;
		mCapitalize[8]=	2;
		mCapitalize[9]=	2;
		mCapitalize[10]=	0;
		mCapitalize[11]=	0;
		mCapitalize[13]=	0;
		mCapitalize[14]=	0;
		mCapitalize[15]=	0;
		mCapitalize[16]=	0;
		mCapitalize[17]=	0;
		mCapitalize[18]=	0;
		mCapitalize[20]=	0;
		mCapitalize[21]=	0;
		mCapitalize[22]=	0;
		mCapitalize[23]=	0;
		mCapitalize[25]=	0;
		mCapitalize[26]=	1;
	}
	/**
	 * Lookup table for the vibrator threshold preference index; index 0 gives 50 and index 5 gives
	 * 300.
	 */
	int vibrateThreshold[]={50, 100, 150, 200, 250, 300};
	/**
	 * Reads four floats for each of mPortBias and mLandBias from Settings.System, keyed by the
	 * KEYBOARD_P_BIAS and KEYBOARD_L_BIAS names. A missing key falls back on the matching _DEF
	 * entry filled by initBiasCorrection.
	 */
	public void loadBiasCorrectionParameters(HTCIMEService htcIMM){   
        ContentResolver cr = htcIMM.getBaseContext().getContentResolver();
        for(int i = 0; i<4; i++){
            htcIMM.getShareData().mPortBias[i] = Settings.System.getFloat(cr, HTCIMMData.KEYBOARD_P_BIAS[i], HTCIMMData.KEYBOARD_P_BIAS_DEF[i]);
            htcIMM.getShareData().mLandBias[i]= Settings.System.getFloat(cr, HTCIMMData.KEYBOARD_L_BIAS[i], HTCIMMData.KEYBOARD_L_BIAS_DEF[i]);
        }

	}	
    /**
     * getDimension returns the resource value converted to pixels for the current display metrics,
     * as a float.
     */
    private void initBiasCorrection(HTCIMEService htcIMM) {   
        Resources res =htcIMM.getBaseContext().getResources();
        HTCIMMData.KEYBOARD_P_BIAS_DEF[0] = res.getDimension(R.dimen.port_bias_x_alpha);
        HTCIMMData.KEYBOARD_P_BIAS_DEF[1] = res.getDimension(R.dimen.port_bias_x_beta);
        HTCIMMData.KEYBOARD_P_BIAS_DEF[2] = res.getDimension(R.dimen.port_bias_y_alpha);
        HTCIMMData.KEYBOARD_P_BIAS_DEF[3] = res.getDimension(R.dimen.port_bias_y_beta);
        
        HTCIMMData.KEYBOARD_L_BIAS_DEF[0] = res.getDimension(R.dimen.land_bias_x_alpha);
        HTCIMMData.KEYBOARD_L_BIAS_DEF[1] = res.getDimension(R.dimen.land_bias_x_beta);
        HTCIMMData.KEYBOARD_L_BIAS_DEF[2] = res.getDimension(R.dimen.land_bias_y_alpha);
        HTCIMMData.KEYBOARD_L_BIAS_DEF[3] = res.getDimension(R.dimen.land_bias_y_beta);
    }	
	/**
	 * The locale is stored as a string, matching how loadConfigFromSettings parses it. MODIFIED is
	 * then set to 1, so the next load rereads only layout and locale. This overwrites any higher
	 * pending level.
	 */
	public void updateLocaleToSharePrefs(Context htcIMMContext, int newLocale){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(htcIMMContext);		
		Resources r = htcIMMContext.getResources();
		if(sp==null||r==null){
			Log.e(TAG,"Get SharedPrefedrences or Resource fail!");
			return;		
		}
		
		sp.edit()
		  .putString(r.getString(R.string.prf_locale), Integer.toString(newLocale))
		  .putInt("MODIFIED", 1)
		  .commit();

		
	}	
	/**
	 * Joins the values as 1 or 0 separated by "|", then replaces the trailing "|" with "]";
	 * {true,false} becomes "[1|0]". An empty array has no trailing "|", so the substring drops the
	 * "[" and only "]" is written.
	 */
	private void writeSingleSettings(BufferedWriter out, String LValue, boolean[] RValue){
		String RValueStr="[";
		for(int i=0; i<RValue.length; i++){
			RValueStr+=(RValue[i]?1:0)+"|";
		}
		
		RValueStr=RValueStr.substring(0,RValueStr.length()-1)+"]";
		writeALineToFile(out, LValue, RValueStr);
	}
	private void writeSingleSettings(BufferedWriter out, String LValue, byte[] RValue){
		
		String RValueStr="[";
		for(int i=0; i<RValue.length; i++){
			RValueStr+=RValue[i]+"|";
		}
		
		RValueStr=RValueStr.substring(0,RValueStr.length()-1)+"]";
		writeALineToFile(out, LValue, RValueStr);
	}
	/**
	 * A single value is written in brackets with no separator, for example "[3]".
	 */
	private void writeSingleSettings(BufferedWriter out, String LValue, byte RValue){

		String RValueStr="["+RValue+"]";
		writeALineToFile(out, LValue, RValueStr);
	}
	private void writeSingleSettings(BufferedWriter out, String LValue, boolean RValue){
		
		String RValueStr="["+(RValue?1:0)+"]";
		writeALineToFile(out, LValue, RValueStr);
	}
	/**
	 * A write failure is caught here and not passed on to the caller.
	 */
	private void writeALineToFile(BufferedWriter out, String LValue, String RValue){
		try {
			out.write(LValue+"="+RValue);
			out.newLine();
		} catch (IOException e) {
		}

	}
	/**
	 * Drops the first and last characters and parses the rest as an int, so "[5]" gives 5.
	 */
	private int getValues(String input){
		
		//rule out the [ ]
		String retStr=input.substring(1, input.length()-1);
		return Integer.parseInt(retStr);
	}
	/**
	 * split takes a regex, so "|" must be escaped. For example, "[1|0|2]" fills output[0..2] with
	 * 1, 0, 2 and returns 3; output must be at least that long.
	 */
	private int getValues(String input, int output[]){
		//rule out the [ ]
		String parsedStr[]=input.substring(1, input.length()-1).split("\\|");
		for(int i=0; i<parsedStr.length; i++){
			output[i]=Integer.parseInt(parsedStr[i]);
		}
		return parsedStr.length; 
	}
}
