/*
 * Quantity stepper made of an edit field between minus and plus buttons, plus a query button.
 * Typing, tapping and holding the buttons all end in setNub, which clamps the text to zero and the
 * optional maximum and passes the resulting number to the ChangeComplete listener. Only the
 * two-argument constructor inflates the layout; with the one-argument constructor the child fields
 * stay null. A caller sets the limit with setMaxNumber or the styled attribute and reads the value
 * with getNumber.
 */
package com.obtabex.marketmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.utils.StringUtil;

public class HorizontalNumberPicker extends RelativeLayout {

    private EditText editText;
    private Button plusBtn, minus;
    private Button number_picker_query;

    /**
     * 限购量
     */
    private int maxNumber = -1;
    private boolean firstChange = true;
    private Context mContext;

    /**
     * Receives the clamped number after every setNub run; when it is null, no one is notified.
     */
    private ChangeComplete complete;

    public HorizontalNumberPicker(Context context) {
        super(context);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.number_picker,
                this, true);

        editText = (EditText) view.findViewById(R.id.number_picker_edit);
        plusBtn = (Button) view.findViewById(R.id.number_picker_plus);
        minus = (Button) view.findViewById(R.id.number_picker_minus);
        number_picker_query = (Button) view.findViewById(R.id.number_picker_query);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalNumberPicker);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // index of the maxNumber attribute
                case 0:
                    // A default of -1 keeps the picker unlimited when the attribute is given
                    // without a value.
                    maxNumber = typedArray.getInteger(attr, -1);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is recycled once all attributes are read and must not be used after this.
        typedArray.recycle();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the cursor moves to the end and the query button hides. A click
                // on that button then hides it again, moves focus to the plus button and re-runs
                // setNub.
                if (hasFocus) {
                    editText.setSelection(editText.getText().toString().length());
                    number_picker_query.setVisibility(GONE);
                    number_picker_query.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            number_picker_query.setVisibility(GONE);
                            plusBtn.setFocusableInTouchMode(true);
                            plusBtn.requestFocus();
                            setNub();
                        }
                    });
                }
            }
        });
        plusBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // While the finger stays down and moves, each move event that arrives more
                        // than 500 ms after the press steps the value once more, so a held drag
                        // repeats. Returning false leaves the event to the button's own handling,
                        // so its click listener still runs.
                        if ((event.getEventTime() - event.getDownTime()) > 500) {
                            add();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change re-runs the clamp, including changes made by setNub itself.
                // When setNub rewrites the text, the nested call sees the already clamped value
                // and does not rewrite it again.
                setNub();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();

            }
        });
        minus.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if ((event.getEventTime() - event.getDownTime()) > 500) {
                            remove();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    }

    public void add() {
        number_picker_query.setVisibility(GONE);
        String number = editText.getText().toString();
        // Empty text is left unchanged here, and setNub then writes 0. Setting non-empty text
        // already triggers setNub through the watcher, so the explicit call repeats it once with
        // the same value.
        if (!StringUtil.isEmptys(number)) {
            int num = Integer.valueOf(number);
            num++;
            editText.setText(String.valueOf(num));
        }
        setNub();
    }

    public void remove() {
        number_picker_query.setVisibility(GONE);
        String number = editText.getText().toString();
        if (!StringUtil.isEmpty(number)) {
            int num = Integer.valueOf(number);
            num--;
            // The value never goes below 0: removing from 0 writes 0 again.
            if (num < 0) {
                num = 0;
                editText.setText(String.valueOf(num));
            } else {
                editText.setText(String.valueOf(num));
            }
        }
        setNub();
    }

    public int getNumber() {
        String numStr = editText.getText().toString();
        // Empty text counts as 0; Integer.valueOf throws for text that is not an integer within
        // int range.
        if (!StringUtil.isEmptys(numStr)) {
            return Integer.valueOf(numStr);
        }
        return 0;
    }

    public void setNub() {
        int num = 0;
        String numStr = editText.getText().toString();
        editText.setSelection(numStr.length());
        if (!StringUtil.isEmptys(numStr)) {
            // Text longer than six characters is taken as 99999 without parsing, and then the cap
            // applies. For example, with a maximum of 10, "1234567" becomes 10, the field is
            // rewritten to "10" and a toast shows the limit. With no limit, the field keeps its
            // long text while the listener receives 99999.
            if (numStr.length() > 6) {
                num = 99999;
            } else {
                num = Integer.valueOf(numStr);
            }
            if (num < 0) {
                num = 0;
                editText.setText("" + 0);
            } else if (maxNumber > -1 && num > maxNumber) {
                num = maxNumber;
                if (maxNumber >= 0) {
                    editText.setText("" + maxNumber);
                }
                Toast.makeText(mContext, "限购数量为" + maxNumber, Toast.LENGTH_LONG).show();
            }
        } else {
            // Empty text is replaced by 0, which re-enters setNub through the watcher.
            editText.setText("" + 0);
        }
        if (complete != null) {
            complete.onChanged("" + num, this);
        }
    }


    public void setComplete(ChangeComplete complete) {
        this.complete = complete;
    }

    public void setNumber(int number) {
        editText.setText(String.valueOf(number));
    }

    public void setInitNumber(int number) {
        firstChange = false;
        editText.setText(String.valueOf(number));
    }

    public void setMaxNumber(int number) {
        maxNumber = number;
    }

    public int getMaxNum() {
        return maxNumber;
    }

    public interface ChangeComplete {
        void onChanged(String number, HorizontalNumberPicker pick);
    }


}
