package melbelio.ime;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.InputType;

import com.htc.android.htcime.KeyboardSession;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the keyboard in Robolectric (not one of the tests; its name keeps it out of the normal run):
 *
 *   mvn test -Dtest=KeyboardHost -Dtext="hello world" -Dfield=text|phone|url|email
 *       -Dorientation=portrait|landscape -Dkeys=hardware|taps -Dpng=target/screen.png
 *   mvn test -Dtest=KeyboardHost -Dform=settings
 *
 * The text is typed word by word into an editor's field; after each word the field's text and the
 * candidate list are printed, and at the end a PNG of the screen is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardHost {

	@Test
	public void run() throws Exception {
		if ("settings".equals(System.getProperty("form"))) {
			HTCIMESettings settings = Robolectric.setupActivity(HTCIMESettings.class);
			System.out.println(settings.getTitle());
			PreferenceGroup screen = settings.getPreferenceScreen();
			for (int i = 0; i < screen.getPreferenceCount(); i++)
				print(screen.getPreference(i), "  ");
			return;
		}
		String text = System.getProperty("text", "hello world");
		String field = System.getProperty("field", "text");
		boolean landscape = "landscape".equals(System.getProperty("orientation"));
		boolean taps = "taps".equals(System.getProperty("keys"));

		KeyboardSession.setDevice(landscape, !taps);
		KeyboardSession session = new KeyboardSession(inputType(field));
		System.out.println("keyboard: " + session.service.getShareData().mCurrSIP.getClass().getSimpleName());
		// a warning the keyboard shows comes once it has shown
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("warning: " + ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ')
				report(session);
			if (!taps)
				session.press(c);
			else if (!session.tap(c))
				System.out.println("no key for '" + c + "' on this keyboard");
		}
		report(session);
		File png = new File(System.getProperty("png", "target/screen.png"));
		session.writeScreen(png);
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static int inputType(String field) {
		switch (field) {
			case "phone":
				return InputType.TYPE_CLASS_PHONE;
			case "url":
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			case "email":
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			default:
				return InputType.TYPE_CLASS_TEXT;
		}
	}

	private static void report(KeyboardSession session) {
		System.out.println("field: \"" + session.text() + "\"  candidates: " + session.candidates());
	}

	private static void print(Preference p, String indent) {
		System.out.println(indent + p.getTitle() + (p.getKey() != null ? " [" + p.getKey() + "]" : "")
				+ (p.getSummary() != null ? ": " + p.getSummary() : ""));
		if (p instanceof PreferenceGroup) {
			PreferenceGroup group = (PreferenceGroup) p;
			for (int i = 0; i < group.getPreferenceCount(); i++)
				print(group.getPreference(i), indent + "  ");
		}
	}
}
