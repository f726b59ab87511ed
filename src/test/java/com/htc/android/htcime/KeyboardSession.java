package com.htc.android.htcime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.htc.android.htcime.ezsip.Keyboard;
import com.htc.android.htcime.ezsip.KeyboardView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * An editor activity with one text field and the keyboard running on it as the system runs it:
 * the service is found through the manifest and started on the field's connection. Robolectric has
 * no input-method window, so the keyboard's view sits at the bottom of the activity's window.
 */
public class KeyboardSession {
	/**
	 * The editor stands for another app; in the keyboard's own package (melbelio.ime) Static
	 * switches prediction off.
	 */
	public static final String EDITOR_PACKAGE = "org.example.editor";

	public final Activity activity;
	public final EditText field;
	public final HTCIMEService service;
	public final EditorInfo editorInfo = new EditorInfo();
	private final ServiceController<? extends Service> serviceController;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reportSelection = this::reportSelection;
	// the selection and the composing text's bounds, as last told to the keyboard
	private int[] reported = { 0, 0, -1, -1 };
	private boolean inputStarted;

	/**
	 * The device, held in either orientation (landscape on the 800x480 screen the landscape
	 * keyboards are made for), with or without a hardware keyboard. Call before the session is made.
	 */
	public static void setDevice(boolean landscape, boolean hardwareKeyboard) {
		RuntimeEnvironment.setQualifiers("+" + (landscape ? "w800dp-h480dp-land" : "port")
				+ (hardwareKeyboard ? "-keysexposed-qwerty" : "-keyssoft-nokeys"));
		// no qualifier tells whether the hardware keyboard is slid out
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.hardKeyboardHidden = hardwareKeyboard ? Configuration.HARDKEYBOARDHIDDEN_NO
				: Configuration.HARDKEYBOARDHIDDEN_YES;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public KeyboardSession(int inputType) throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		field = new EditText(activity);
		field.setInputType(inputType);
		// any change of the field's text or spans may move its selection or composing text
		final SpanWatcher watcher = new SpanWatcher() {
			public void onSpanAdded(Spannable text, Object what, int start, int end) {
				selectionMayChange();
			}

			public void onSpanRemoved(Spannable text, Object what, int start, int end) {
				selectionMayChange();
			}

			public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
				selectionMayChange();
			}
		};
		field.setEditableFactory(new Editable.Factory() {
			@Override
			public Editable newEditable(CharSequence source) {
				Editable text = super.newEditable(source);
				text.setSpan(watcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				return text;
			}
		});
		field.setText("");
		root.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		field.requestFocus();

		Intent intent = new Intent(InputMethod.SERVICE_INTERFACE);
		ServiceInfo info = activity.getPackageManager()
				.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0).serviceInfo;
		intent.setClassName(info.packageName, info.name);
		serviceController = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
		service = (HTCIMEService) serviceController.get();

		InputConnection connection = field.onCreateInputConnection(editorInfo);
		editorInfo.packageName = EDITOR_PACKAGE;
		editorInfo.fieldId = field.getId();
		((InputMethod) service.onCreateInputMethodInterface()).startInput(connection, editorInfo);
		root.addView(service.onCreateInputView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		service.onStartInputView(editorInfo, false);
		inputStarted = true;
		// the editor's window has the focus, so the key events the keyboard sends reach the field
		controller.windowFocusChanged(true);
		idle();
	}

	/**
	 * Stops the keyboard service; the input on the field is finished first.
	 */
	public void finish() {
		inputStarted = false;
		serviceController.destroy();
		idle();
	}

	private void selectionMayChange() {
		handler.removeCallbacks(reportSelection);
		handler.post(reportSelection);
	}

	/**
	 * Tells the keyboard of a change of the field's selection or composing text, as the system
	 * does once the editor's change is done.
	 */
	private void reportSelection() {
		Editable text = field.getText();
		int[] now = { Selection.getSelectionStart(text), Selection.getSelectionEnd(text),
				BaseInputConnection.getComposingSpanStart(text), BaseInputConnection.getComposingSpanEnd(text) };
		if (!inputStarted || Arrays.equals(now, reported))
			return;
		service.onUpdateSelection(reported[0], reported[1], now[0], now[1], now[2], now[3]);
		reported = now;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public String text() {
		return field.getText().toString();
	}

	/**
	 * The candidate list as the engine last gave it, candidates separated by '|'.
	 */
	public String candidates() {
		return service.getShareData().mWCLText;
	}

	/**
	 * Types c on the hardware keyboard, holding shift for a capital as a real keyboard sends it.
	 */
	public void press(char c) {
		boolean shift = Character.isUpperCase(c);
		if (shift)
			dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] { c }))
			dispatch(event);
		if (shift)
			dispatch(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
	}

	/**
	 * Presses and releases a hardware key (a trackball move or click is a DPAD key).
	 */
	public void pressKey(int keyCode) {
		dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		dispatch(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	// The keyboard service sees each key first; what it leaves goes on to the editor.
	private void dispatch(KeyEvent event) {
		boolean handled = (event.getAction() == KeyEvent.ACTION_DOWN)
				? service.onKeyDown(event.getKeyCode(), event)
				: service.onKeyUp(event.getKeyCode(), event);
		if (!handled)
			activity.dispatchKeyEvent(event);
		idle();
	}

	/**
	 * Taps the on-screen key for c (shift first for a capital). Returns false when the keyboard
	 * shown has no such key.
	 */
	public boolean tap(char c) {
		if (Character.isUpperCase(c) && !tapKey(Keyboard.KEYCODE_SHIFT))
			return false;
		// the URL row's space key has the code -32 that Static gives it
		if (c == ' ')
			return tapKey(' ') || tapKey(-32);
		return tapKey(Character.toLowerCase(c));
	}

	/**
	 * Taps the key of the keyboard shown whose first code is code. Returns false when there is none.
	 */
	public boolean tapKey(int code) {
		KeyboardView keyboard = (KeyboardView) service.getShareData().mCurrSIP;
		for (Keyboard.Key key : keyboard.mKeys) {
			if (key.codes.length > 0 && key.codes[0] == code) {
				// a person's taps come about half a second apart
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				touch(keyboard, MotionEvent.ACTION_DOWN, key.pos.centerX(), key.pos.centerY());
				touch(keyboard, MotionEvent.ACTION_UP, key.pos.centerX(), key.pos.centerY());
				return true;
			}
		}
		return false;
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/**
	 * Draws every window on the screen (the activity, then the keyboard's candidate popups where
	 * they stand) and writes the picture as a PNG.
	 */
	public void writeScreen(File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0)
				continue;
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			canvas.save();
			if (window != decor)
				canvas.translate(params.x, params.y);
			window.draw(canvas);
			canvas.restore();
		}
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
