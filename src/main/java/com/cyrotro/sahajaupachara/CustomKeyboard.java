/*
 * Drives an on-screen KeyboardView with two Odia layouts and an English one in place of the system
 * soft keyboard for chosen EditTexts. The constructor loads the three layouts, binds the host
 * activity's keyboardview and starts on the first Odia layout. registerEditText hooks focus and
 * click on an edit box so that showCustomKeyboard and hideCustomKeyboard toggle the view and
 * report it to the state listener. Key presses reach mOnKeyboardActionListener, which acts on
 * whichever view holds focus: it runs the control codes below as commands and inserts any other
 * code as characters at the cursor, upper-cased while capsOn is set by the shift key.
 */
package com.cyrotro.sahajaupachara;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomKeyboard {

    /** Keyboard codes */
    // Special keyboard codes
	public final static int CodeCancel = -3;
    /**
     * Code 10 is the line-feed character; onKey treats it as return and never inserts it.
     */
    public final static int CodeReturn = 10;
    /**
     * Delete and shift reuse the stock Keyboard constants, so keys defined with those standard
     * codes reach the matching branches in onKey.
     */
    public final static int CodeDelete = Keyboard.KEYCODE_DELETE; // -5
    public final static int CodeShift = Keyboard.KEYCODE_SHIFT; // -1
    
    // Arrow keys
    public final static int CodePrev = 55000;
    public final static int CodeAllLeft = 55001;
    public final static int CodeLeft = 55002;
    public final static int CodeRight = 55003;
    public final static int CodeAllRight = 55004;
    public final static int CodeNext = 55005;
    
    // Clear
    public final static int CodeClear = 55006;
    
    // Keyboard switcher
    public final static int CodeEngKeyBrd = 55007;
    /**
     * CodePrevKeyBrd and CodeOriyaKeyBrd both select the first Odia layout in onKey;
     * CodeNextKeyBrd selects the second.
     */
    public final static int CodeNextKeyBrd = 55008;
    public final static int CodePrevKeyBrd = 55009;
    public final static int CodeOriyaKeyBrd = 55010;
    
    // Hide
    public final static int CodeHide = 55011;

    /** Keyboard */
    private Keyboard mOdiaKeyboard1, mOdiaKeyboard2, mEnglishKeyboard;

    /** CustomKeyboardView */
    private KeyboardView mKeyboardView;

    /** The activity to hold the custom keyboard */
    private Activity parent;
    
    /** Listener to notify keyboard activation/deactivation event */
    private OnKeyboardStateChangedListener mStateListener;
    
    /** Listener to notify Return Key pressed */
    private OnKeyboardReturnKeyListener mReturnKeyListener;
    
    /** Listener to notify keyboard activation/deactivation event */
    public interface OnKeyboardStateChangedListener {
    	/**
    	 * OnDisplay receives the edit box being served and the keyboard view once it is visible;
    	 * OnHide runs after the view has been set to GONE.
    	 */
    	public void OnDisplay(View editText, KeyboardView keyboardView);
    	public void OnHide(KeyboardView keyboardView);
    }
    
    /** Listener to notify Return Key pressed */
    public interface OnKeyboardReturnKeyListener {
    	/**
    	 * Called after the keyboard has been hidden, with the EditText that had focus when return
    	 * was pressed.
    	 */
    	public void OnReturnKey(View editText, KeyboardView keyboardView);
    }

    /** Create a custom keyboard */
    public CustomKeyboard (Activity host, int viewid, OnKeyboardStateChangedListener listener, OnKeyboardReturnKeyListener listenerReturnKey) {
        // The host layout must contain R.id.keyboardview; without it findViewById returns null and
        // the setKeyboard call below throws.
        parent = host;
        mStateListener = listener;
        mReturnKeyListener = listenerReturnKey;
        mOdiaKeyboard1 = new Keyboard(parent, R.xml.odiakeyboard1);
        mOdiaKeyboard2 = new Keyboard(parent, R.xml.odiakeyboard2);
        mEnglishKeyboard = new Keyboard(parent, R.xml.englishkeyboard);
        mKeyboardView = parent.findViewById(R.id.keyboardview);
        mKeyboardView.setKeyboard(mOdiaKeyboard1);
        // Key preview turned off
        mKeyboardView.setPreviewEnabled(false);
        // Field initializers run before the constructor body, so mOnKeyboardActionListener is
        // already built when it is passed here.
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    /** Returns whether the CustomKeyboard is visible. */
    public boolean isCustomKeyboardVisible() {
        // Only VISIBLE counts; both INVISIBLE and GONE report the keyboard as hidden.
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /** Make the CustomKeyboard visible, and hide the system keyboard for view v. */
    public void showCustomKeyboard( View v ) {
        // With a null view the keyboard is only shown: the state listener is not called and the
        // system keyboard is left alone.
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        if( v!=null ) {
        	mStateListener.OnDisplay(v, mKeyboardView);
        	((InputMethodManager)parent.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        	if (MainActivity.LOGGING) {
                Log.v(MainActivity.LOGTAG, "CustomKeyboard: Hidden default keyboard");
        	}
        }
    }

    /** Capitalize register */
    private boolean capsOn = false;
    /** Make the CustomKeyboard invisible. */
    public void hideCustomKeyboard() {
        // GONE also frees the view's layout space. The state listener is called on every hide, so
        // it must be non-null.
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        mStateListener.OnHide(mKeyboardView);
    }

    /** Register <var>EditText</var> with resource id <var>resid</var> (on the hosting activity) for using this custom keyboard. */
    public void registerEditText(int resid) {
        // Find the EditText 'resid'
        EditText edittext= parent.findViewById(resid);
        // Make the custom keyboard appear
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box gets focus, but also hide it when the edit box loses focus
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the custom keyboard and losing it hides it, so moving
                // between registered boxes hides and then reshows it.
                if( hasFocus) {
                	showCustomKeyboard(v);
                	if (MainActivity.LOGGING) {
                        Log.v(MainActivity.LOGTAG, "onFocusChange: Focus in: Showing custom keyboard");
                	}
                }
                else {
                	hideCustomKeyboard();
                	if (MainActivity.LOGGING) {
                        Log.v(MainActivity.LOGTAG, "onFocusChange: Focus out: Hiding custom keyboard");
                	}
                }
            }
        });
        
        // A tap on a box that already has focus raises no focus change, so this listener brings
        // the keyboard back after it was hidden.
        edittext.setOnClickListener(new View.OnClickListener() {
            // NOTE By setting the on click listener, we can show the custom keyboard again, by tapping on an edit box that already had focus (but that had the keyboard hidden).
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        // Raises the edit box above its siblings in drawing order within its parent.
        edittext.bringToFront();
    }

    /** Handles key presses on the custom keyboard */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override public void onPress(int primaryCode) {
        }

        @Override public void onRelease(int primaryCode) {
        }

        @Override public void onKey(int primaryCode, int[] keyCodes) {
        	if (MainActivity.LOGGING) {
                Log.v(MainActivity.LOGTAG, "OnKeyboardActionListener:onKey");
        	}
            // With nothing focused the key press is ignored.
            View focusCurrent = parent.getWindow().getCurrentFocus();
            if( focusCurrent==null )
            	return;
            if (MainActivity.LOGGING) {
                Log.v(MainActivity.LOGTAG, "OnKeyboardActionListener:onKey:View is focused");
            }
            // The focused view is assumed to be an EditText; any other focused view type makes
            // this cast throw.
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            // The selection start can be -1 when there is no cursor; delete guards with start > 0
            // and insertion clamps to 0.
            int start = edittext.getSelectionStart();
            if (primaryCode == CodeCancel) {
                hideCustomKeyboard();
            } else if (primaryCode == CodeReturn) {
                hideCustomKeyboard();
                mReturnKeyListener.OnReturnKey(edittext, mKeyboardView);
            } else if (primaryCode == CodeDelete) {
                // Removes the one character before the cursor: with start 3, the character at
                // index 2 goes.
                if( editable!=null && start>0 ) editable.delete(start - 1, start);
            } else if (primaryCode == CodeClear) {
                if( editable!=null ) editable.clear();
            } else if (primaryCode == CodeHide) {
                hideCustomKeyboard();
            } else if (primaryCode == CodeShift) {
            	// Shift toggles rather than latches; the same flag upper-cases every inserted
            	// character until pressed again or the English layout is chosen.
            	capsOn = !capsOn;
            	if (MainActivity.LOGGING) {
                    Log.v(MainActivity.LOGTAG, "Caps On = " + capsOn);
            	}
            	mKeyboardView.setShifted(capsOn);
            	mKeyboardView.invalidateAllKeys();
            } else if (primaryCode == CodeNextKeyBrd) {
            	mKeyboardView.setKeyboard(mOdiaKeyboard2);
                mKeyboardView.setPreviewEnabled(false);
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else if (primaryCode == CodePrevKeyBrd) {
            	mKeyboardView.setKeyboard(mOdiaKeyboard1);
                mKeyboardView.setPreviewEnabled(false);
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else if (primaryCode == CodeOriyaKeyBrd) {
            	mKeyboardView.setKeyboard(mOdiaKeyboard1);
                mKeyboardView.setPreviewEnabled(false);
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else if (primaryCode == CodeEngKeyBrd) {
            	// Choosing English always clears shift, so the layout starts in lower case.
            	mKeyboardView.setKeyboard(mEnglishKeyboard);
                mKeyboardView.setPreviewEnabled(false);
                capsOn = false;
            	mKeyboardView.setShifted(capsOn);
            	mKeyboardView.invalidateAllKeys();
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else {
            	if (MainActivity.LOGGING) {
                    Log.v(MainActivity.LOGTAG, "Pressed " + Character.toString((char)primaryCode) + " at " + start);
            	}
            	if (start < 0) {
            		start = 0;
            	}
            	// Each code is cast to a single char and inserted at the cursor, upper-cased while
            	// caps is on.
            	if (capsOn) {
                	editable.insert(start, Character.toString((char)primaryCode).toUpperCase());	
            	}
            	else {
            		editable.insert(start, Character.toString((char)primaryCode));
            	}
            	//Handle the toggle keys
            	int i = 1;
            	// Further codes in keyCodes are inserted from index 1 up to the first -1, each one
            	// place after the previous one. For example, with start 4 and entries at indexes 1
            	// and 2, they go in at 5 and 6, after the primary character at 4.
            	while (keyCodes[i] != -1) {
            		if (capsOn) {
            			editable.insert(start+i, Character.toString((char)keyCodes[i]).toUpperCase());
            			if (MainActivity.LOGGING) {
            				Log.v(MainActivity.LOGTAG, "Pressed " + Character.toString((char)keyCodes[i]).toUpperCase() + " at " + (start+i));
            			}
            		}
            		else {
            			editable.insert(start+i, Character.toString((char)keyCodes[i]));
            			if (MainActivity.LOGGING) {
            				Log.v(MainActivity.LOGTAG, "Pressed " + Character.toString((char)keyCodes[i]) + " at " + (start+i));
            			}
            		}
            		i++;
            	}
            }
        }

        @Override public void onText(CharSequence text) {
        }

        @Override public void swipeLeft() {
        }

        @Override public void swipeRight() {
        }

        @Override public void swipeDown() {
        }

        @Override public void swipeUp() {
        }
    };
}
