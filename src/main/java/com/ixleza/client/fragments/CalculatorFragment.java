/*
 * Shows a calculator screen. onCreateView inflates the layout, gives the three displays and every
 * button a font loaded from assets, sends each button's click to the matching Calculator method,
 * and posts one runnable per view that sizes its text once the view has been measured. The
 * Calculator gets this fragment as its CalculatorAction and reports back through setTextFields,
 * which writes the result, history and memory strings into the three TextViews. Text sizing
 * depends on the width and height fields, which a runnable posted on the container fills with the
 * container's measured size, and on the textSize field, which every sizing call overwrites.
 */
package com.ixleza.client.fragments;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.enums.Theme;
import com.ixleza.client.interfaces.CalculatorAction;
import com.ixleza.client.utils.Calculator;
import com.ixleza.client.utils.ThemeUtils;

/**
 * Implements CalculatorAction so that the Calculator built in onCreateView can push display text
 * back through setTextFields; the fields here hold only views, sizes and display settings.
 */
public class CalculatorFragment extends CoreFragment implements CalculatorAction {

    /**
     * Created anew on each onCreateView with this fragment as its callback; every button listener
     * forwards to it, so it must exist before the first click arrives.
     */
    Calculator calculator;

    /**
     * One field per key. Each key is bound, given the asset font, wired to a Calculator method and
     * sized in its own block of onCreateView, so adding a key needs a new field, a new block and a
     * matching layout id.
     */
    Button
            button0,button1,button2,button3,button4,button5,button6,
            button7,button8,button9,buttonPoint,buttonPlus,
            buttonMinus,buttonMultiply,buttonDivide,
            buttonResult,button_C,button_CE,button_del,
            button_memory_Clear,button_memory_Read,
            button_memory_Save,button_memory_Plus,button_memory_Minus,
            buttonPersent,buttonRevX,
            button_Sqrt,button_Plus_Minus;

    /**
     * Container size in pixels, written by the runnable posted on the container. Both stay 0 until
     * that runnable runs, and 0 >= 0 sends updateTextSize down its width-based branch.
     */
    float width;
    float height;

    /**
     * Path inside the app's assets folder, passed to Typeface.createFromAsset; a path that matches
     * no asset makes that call throw while the view is being created.
     */
    String custom_font="fonts/ComicRelief.ttf";
    /**
     * True when the current theme's name starts with LIGHT; set in onCreateView.
     */
    boolean lightTheme;
    /**
     * Scratch value shared by both sizing methods: each call overwrites it before applying it, so
     * it holds the size of whichever view was sized last.
     */
    int textSize;

    TextView resultView;
    TextView historyView;
    TextView memoryView;

    /**
     * Only defers to the superclass. Text sizes are not recomputed here; they are set only by the
     * runnables posted in onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    
    /**
     * Picks the view dimension by the container's orientation. When height >= width (portrait or
     * square) the size is the view's width times widthSizeCoef; otherwise it is the view's height
     * times heightSizeCoef, cut down to whole pixels. Example: a 200 px wide key with 0.3 in
     * portrait gets 60 px text, and a 90 px tall key with 0.4 in landscape gets 36 px. It reads
     * measured sizes, which are 0 before layout, so it is only called from posted runnables.
     */
    private void updateTextSize(TextView text, float widthSizeCoef, float heightSizeCoef) {
        if(height>=width) {
            textSize=(int)(text.getWidth()* widthSizeCoef);
        }
        else if(width>height){
            textSize=(int)(text.getHeight()* heightSizeCoef);
        }
        // COMPLEX_UNIT_PX applies the value as raw pixels, so the text follows the view's measured
        // size and is not scaled again by screen density or the user's font setting.
        text.setTextSize(COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Both branches compute the same thing, so the text always scales with the view's height
     * whatever the orientation: a 100 px tall view with 0.4 gets 40 px text.
     */
    private void updateTextSizeHistory(TextView text, float heightSizeCoef) {
        if(height>=width) {
            textSize=(int)(text.getHeight()*heightSizeCoef);
        }
        else if(height<width){
            textSize=(int)(text.getHeight()* heightSizeCoef);
        }
        text.setTextSize(COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Builds the whole screen in one pass. It expects to be hosted inside a MainFragment, because
     * it casts the parent fragment to set the header title to Calculator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        calculator=new Calculator(this);
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to container itself.
        View layout = inflater.inflate(R.layout.fragment_calculator, container,false);

        // Only the first five characters of the theme name decide lightTheme, so any theme whose
        // name begins with LIGHT counts; substring needs the name to have at least five
        // characters.
        final Theme currentTheme = ThemeUtils.getCurrentTheme(preferencesUtils);
        if(currentTheme.toString().substring(0, 5).equals("LIGHT"))
            lightTheme=true;
        else
            lightTheme=false;

        // getWidth and getHeight return 0 until layout, so the reading is posted to run later on
        // the UI thread; container must be non-null here.
        container.post(new Runnable() {
            @Override
            public void run() {
                width=container.getWidth();
                height=container.getHeight();

            }
        });

        // A single Typeface is created and shared by the three displays and all the buttons.
        Typeface type=Typeface.createFromAsset(getActivity().getAssets(), custom_font);

        resultView=(TextView)layout.findViewById(R.id.textView1);
        historyView=(TextView)layout.findViewById(R.id.textView2);
        memoryView=(TextView)layout.findViewById(R.id.textView3);

        resultView.setTypeface(type);
        historyView.setTypeface(type);
        memoryView.setTypeface(type);

        // Each display is sized by its own height only. The result line gets a larger share (0.4)
        // than the history and memory lines (0.25).
        resultView.post(new Runnable() {
            @Override
            public void run() {
                updateTextSizeHistory(resultView, 0.4f);
            }
        });
        historyView.post(new Runnable() {
            @Override
            public void run() {
                updateTextSizeHistory(historyView, 0.25f);
            }
        });
        memoryView.post(new Runnable() {
            @Override
            public void run() {
                updateTextSizeHistory(memoryView, 0.25f);
            }
        });

        // Every key follows the same four steps. Only button0 uses a width coefficient of 0.15
        // instead of 0.3, so in portrait its text is half as large relative to its width: a 400 px
        // wide key gets 60 px text.
        button0=(Button)layout.findViewById(R.id.button0);
        button0.setTypeface(type);
        button0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listeners hold no logic of their own; they only forward the press to the
                // Calculator.
                calculator.button0();
            }
        });
        button0.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button0, 0.15f, 0.4f);
            }
        });

        button1=(Button)layout.findViewById(R.id.button1);
        button1.setTypeface(type);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button1();
            }
        });
        button1.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button1, 0.3f, 0.4f);
            }
        });

        button2=(Button)layout.findViewById(R.id.button2);
        button2.setTypeface(type);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button2();
            }
        });
        button2.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button2, 0.3f, 0.4f);
            }
        });

        button3=(Button)layout.findViewById(R.id.button3);
        button3.setTypeface(type);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button3();
            }
        });
        button3.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button3, 0.3f, 0.4f);
            }
        });

        button4=(Button)layout.findViewById(R.id.button4);
        button4.setTypeface(type);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button4();
            }
        });
        button4.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button4, 0.3f, 0.4f);
            }
        });

        button5=(Button)layout.findViewById(R.id.button5);
        button5.setTypeface(type);
        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button5();
            }
        });
        button5.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button5, 0.3f, 0.4f);
            }
        });

        button6=(Button)layout.findViewById(R.id.button6);
        button6.setTypeface(type);
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button6();
            }
        });
        button6.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button6, 0.3f, 0.4f);
            }
        });

        button7=(Button)layout.findViewById(R.id.button7);
        button7.setTypeface(type);
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button7();
            }
        });
        button7.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button7, 0.3f, 0.4f);
            }
        });

        button8=(Button)layout.findViewById(R.id.button8);
        button8.setTypeface(type);
        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button8();
            }
        });
        button8.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button8, 0.3f, 0.4f);
            }
        });

        button9=(Button)layout.findViewById(R.id.button9);
        button9.setTypeface(type);
        button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.button9();
            }
        });
        button9.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button9, 0.3f, 0.4f);
            }
        });

        buttonPersent=(Button)layout.findViewById(R.id.buttonPersent);
        buttonPersent.setTypeface(type);
        buttonPersent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonPersent();
            }
        });
        buttonPersent.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonPersent, 0.3f, 0.4f);
            }
        });

        buttonPlus=(Button)layout.findViewById(R.id.buttonPlus);
        buttonPlus.setTypeface(type);
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonPlus();
            }
        });
        buttonPlus.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonPlus, 0.3f, 0.4f);
            }
        });

        buttonMinus=(Button)layout.findViewById(R.id.buttonMinus);
        buttonMinus.setTypeface(type);
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMinus();
            }
        });
        buttonMinus.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonMinus, 0.3f, 0.4f);
            }
        });

        buttonMultiply=(Button)layout.findViewById(R.id.buttonMultiply);
        buttonMultiply.setTypeface(type);
        buttonMultiply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMultiply();
            }
        });
        buttonMultiply.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonMultiply, 0.3f, 0.4f);
            }
        });

        buttonDivide=(Button)layout.findViewById(R.id.buttonDivide);
        buttonDivide.setTypeface(type);
        buttonDivide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonDivide();
            }
        });
        buttonDivide.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonDivide, 0.3f, 0.4f);
            }
        });

        buttonPoint=(Button)layout.findViewById(R.id.buttonPoint);
        buttonPoint.setTypeface(type);
        buttonPoint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonPoint();
            }
        });
        buttonPoint.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonPoint, 0.3f, 0.4f);
            }
        });

        // The field and id are named button_Sqrt but the listener calls buttonSqrt, so a field's
        // name does not always match the name of its Calculator method.
        button_Sqrt=(Button)layout.findViewById(R.id.button_Sqrt);
        button_Sqrt.setTypeface(type);
        button_Sqrt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonSqrt();
            }
        });
        button_Sqrt.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_Sqrt, 0.3f, 0.4f);
            }
        });

        buttonResult=(Button)layout.findViewById(R.id.buttonResult);
        buttonResult.setTypeface(type);
        buttonResult.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonResult();
            }
        });
        // In landscape the result key uses 0.2 instead of 0.4, so its text is half as large
        // relative to its height: a 100 px tall key gets 20 px text.
        buttonResult.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonResult, 0.3f, 0.2f);
            }
        });

        // button_del forwards to buttonDelete, not to a method named after the field.
        button_del=(Button)layout.findViewById(R.id.button_del);
        button_del.setTypeface(type);
        button_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonDelete();
            }
        });
        button_del.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_del, 0.3f, 0.4f);
            }
        });

        button_Plus_Minus=(Button)layout.findViewById(R.id.button_Plus_Minus);
        button_Plus_Minus.setTypeface(type);
        button_Plus_Minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonPlusMinus();
            }
        });
        button_Plus_Minus.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_Plus_Minus, 0.3f, 0.4f);
            }
        });

        buttonRevX=(Button)layout.findViewById(R.id.buttonRevX);
        buttonRevX.setTypeface(type);
        buttonRevX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonRevX();
            }
        });
        buttonRevX.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(buttonRevX, 0.3f, 0.4f);
            }
        });

        // CE and C go to buttonClearEntry and buttonClear; swapping their ids in the layout would
        // swap what the two keys do.
        button_CE=(Button)layout.findViewById(R.id.button_CE);
        button_CE.setTypeface(type);
        button_CE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonClearEntry();
            }
        });
        button_CE.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_CE, 0.3f, 0.4f);
            }
        });

        button_C=(Button)layout.findViewById(R.id.button_C);
        button_C.setTypeface(type);
        button_C.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonClear();
            }
        });
        button_C.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_C, 0.3f, 0.4f);
            }
        });

        // The five memory keys each forward to their own Calculator method. In this fragment the
        // memory display is written only by setTextFields.
        button_memory_Save=(Button)layout.findViewById(R.id.button_memory_Save);
        button_memory_Save.setTypeface(type);
        button_memory_Save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMemorySave();
            }
        });
        button_memory_Save.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_memory_Save, 0.3f, 0.4f);
            }
        });

        button_memory_Plus=(Button)layout.findViewById(R.id.button_memory_Plus);
        button_memory_Plus.setTypeface(type);
        button_memory_Plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMemoryPlus();
            }
        });
        button_memory_Plus.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_memory_Plus, 0.3f, 0.4f);
            }
        });

        button_memory_Minus=(Button)layout.findViewById(R.id.button_memory_Minus);
        button_memory_Minus.setTypeface(type);
        button_memory_Minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMemoryMinus();
            }
        });
        button_memory_Minus.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_memory_Minus, 0.3f, 0.4f);
            }
        });

        button_memory_Read=(Button)layout.findViewById(R.id.button_memory_Read);
        button_memory_Read.setTypeface(type);
        button_memory_Read.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMemoryRead();
            }
        });
        button_memory_Read.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_memory_Read, 0.3f, 0.4f);
            }
        });

        button_memory_Clear=(Button)layout.findViewById(R.id.button_memory_Clear);
        button_memory_Clear.setTypeface(type);
        button_memory_Clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                calculator.buttonMemoryClear();
            }
        });
        button_memory_Clear.post(new Runnable() {
            @Override
            public void run() {
                updateTextSize(button_memory_Clear, 0.3f, 0.4f);
            }
        });
        ((MainFragment) getParentFragment()).getHeaderFragment().setTitle("Calculator");

        addShowAboutDialogAction();

        return layout;

    }

    /**
     * Called by the Calculator. currentInput is not shown by this fragment.
     */
    @Override
    public void setTextFields(String result, String history, String currentInput, String memory) {
        // Each string replaces the view's whole text. The three views must already be bound in
        // onCreateView when the Calculator calls back.
        resultView.setText(result);
        historyView.setText(history);
        memoryView.setText(memory);
    }
}
