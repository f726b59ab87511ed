package com.htc.android.htcime.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class enables you to get resources by given name from an APK or package
 *
 */
public class APKResTool {

	/**
     * DEBUG mode for developer
     */
    static final boolean DEBUG = false;
	
	
	public static final String RESSTR_LAYOUT_TYPE                   = "layout/";
	public static final String RESSTR_DRAWABLE_TYPE                  = "drawable/";
	public static final String RESSTR_STRING_TYPE                	  = "string/";
	public static final String RESSTR_ID_TYPE                        = "id/";
	// No leading "@": getIdentifier on the host's resource tables finds no "@type/name".
	public static final String RESSTR_RES_FIRST_SPLIT                = "";
	
	public String mPakName = "";
	public Resources mPak = null;
		
	/**
	 * Constructor of APKResTool
	 */
	public APKResTool(String CTCIDName, Context context) {
		// If the package is not found, mPak stays null, and every lookup method below then
		// dereferences null.
		mPakName = CTCIDName;
		try {
			mPak = context.getPackageManager().getResourcesForApplication(
					mPakName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Constructor of APKResTool
	 */
	public APKResTool(String pakName, Resources res) {
		mPakName = pakName;
		mPak = res;
	}
	
	/**
	 * Get resources
	 * @return Resources of application package
	 */
	public Resources getResource() {
		return mPak;
	}

	/**
	 * Get ID By name
	 * @param name the name for the ID
	 * @return ID of specific name
	 */
	public int getIdByName(String name) {
		// The name is passed as "id/<name>" with the package given separately. getIdentifier
		// returns 0 when no such resource exists.
		int ret = mPak.getIdentifier(RESSTR_RES_FIRST_SPLIT + APKResTool.RESSTR_ID_TYPE+ name,
				APKResTool.RESSTR_ID_TYPE, mPakName);
		return ret;
	}
		
	/**
	 * Get Drawable ID by Name
	 * @param name the name for the Drawable ID
	 * @return Drawable ID of specific name
	 */
	public int getDrawableIdByName(String name) {
		int ret = mPak.getIdentifier(RESSTR_RES_FIRST_SPLIT + APKResTool.RESSTR_DRAWABLE_TYPE + name,
				APKResTool.RESSTR_DRAWABLE_TYPE, mPakName);
		return ret;
	}

	/**
	 * Get Layout ID by Name
	 * @param name the name for the Layout ID
	 * @return Layout ID of specific name
	 */
	public int getLayoutIdByName(String name) {
		int ret = mPak.getIdentifier(RESSTR_RES_FIRST_SPLIT + APKResTool.RESSTR_LAYOUT_TYPE + name,
				APKResTool.RESSTR_LAYOUT_TYPE, mPakName);
		return ret;
	}

	/**
	 * Get Drawable Object by Name
	 * @param name the name for the Drawable
	 * @return Drawable object of specific name
	 */
	public Drawable getDrawableByName(String name) {
		Drawable ret = null;
		int resID = getDrawableIdByName(name);
		// An ID of 0 means the drawable was not found. A null is returned and the miss is logged
		// rather than thrown.
		if(resID != 0){
			ret = mPak.getDrawable(getDrawableIdByName(name));
		}else{
			Log.e("APKResTool","Drawable resource not found, name=" + name);
		}
		return ret;
	}

	/**
	 * Get Layout XML by name
	 * @param name the name for the Layout XML
	 * @return XML parser of the layout with the specific name
	 */
	public XmlPullParser getLayoutXMLByName(String name) {
		// An unknown name gives ID 0, which getLayout rejects with Resources.NotFoundException
		// instead of returning null.
		XmlPullParser ret = mPak.getLayout(getLayoutIdByName(name));
		return ret;
	}

	/**
	 * Get a specific view
	 * @param sender Parent view
	 * @param name the name for the view
	 * @return View of specific name
	 */
	public View findViewByName(View sender, String name) {
		// findViewById returns null when no child has the ID, including the 0 returned for an
		// unknown name.
		View ret = sender.findViewById(getIdByName(name));
		return ret;
	}

	/**
	 * Get string id by name
	 * @param name The name of string
	 * @return String ID of the specific name
	 */
	public int getStringIdByName(String name){
		int ret  = mPak.getIdentifier(APKResTool.RESSTR_RES_FIRST_SPLIT + APKResTool.RESSTR_STRING_TYPE + name, APKResTool.RESSTR_STRING_TYPE, mPakName);
		return ret;
	}

	/**
	 * Get string by name
	 * @param name The name of string
	 * @return String of the specific name
	 */
	public String getStringByName(String name){
		// As with layouts, an unknown name gives ID 0, and getString throws
		// Resources.NotFoundException.
		String ret = mPak.getString(getStringIdByName(name));
		return ret;
	}

}
