/*
 * Sizes a body-part button as a fraction of the space it is offered. The fractions are picked by
 * two String tags: the tag of its parent RelativeLayout (men or child) and its own tag naming the
 * body part.
 */
package pelvania.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

public class BodyPartButton extends Button {
  
    public BodyPartButton(Context context){
        super(context);
    }
  
    public BodyPartButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }
  
    public BodyPartButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs first, so setMeasuredDimension below replaces whatever size it set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // The parent must be a RelativeLayout with a String tag, or the cast or the equals call
        // below throws.
        RelativeLayout parent = (RelativeLayout)getParent();
        String type = (String)parent.getTag();
        
        // These are the sizes of the measure specs given to this button, used as the available
        // space whatever the spec mode.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Defaults, kept for any other parent tag or an unknown button tag: with 460 by 500
        // available the button becomes 200 by 200.
        int newWidth = (int) (((double)parentWidth) / 2.3);
        int newHeight = (int)(((double)parentHeight) / 2.5);
        
        String buttonType = (String)getTag();
        // For men every part takes width divided by 2.3, so only the height divisor differs; head
        // takes the full height, and neck and eyes a quarter.
        if (type.equals("men")) {
        	if(buttonType.equals("legs")) {
        		newWidth = (int) (((double)parentWidth) / 2.3); 
        		newHeight = (int)(((double)parentHeight) / 2.3);
        	} else if(buttonType.equals("stomach")) {
        		newWidth = (int) (((double)parentWidth) / 2.3); 
        		newHeight = (int)(((double)parentHeight) / 2);
        	} else if(buttonType.equals("chest")) {
        		newWidth = (int) (((double)parentWidth) / 2.3); 
        		newHeight = (int)(((double)parentHeight) / 3);
        	} else if(buttonType.equals("head")) {
        		newWidth = (int) (((double)parentWidth) / 2.3); 
        		newHeight = (int)(((double)parentHeight) / 1);
        	} else if(buttonType.equals("neck")) {
        		newWidth = (int) (((double)parentWidth) / 2.3); 
        		newHeight = (int)(((double)parentHeight) / 4);
        	} else if(buttonType.equals("eyes")) {
        		newWidth = (int) (((double)parentWidth) / 2.3); 
        		newHeight = (int)(((double)parentHeight) / 4);
        	}
        } else if(type.equals("child")) {
        	// Children use a third of the width; with 600 by 800 available, chest gives 200 by
        	// 137, since 800/5.8 is about 137.9 and the cast truncates.
        	if(buttonType.equals("legs")) {
        		newWidth = (int) (((double)parentWidth) / 3); 
        		newHeight = (int)(((double)parentHeight) / 3);
        	} else if(buttonType.equals("stomach")) {
        		newWidth = (int) (((double)parentWidth) / 3); 
        		newHeight = (int)(((double)parentHeight) / 3.5);
        	} else if(buttonType.equals("chest")) {
        		newWidth = (int) (((double)parentWidth) / 3); 
        		newHeight = (int)(((double)parentHeight) / 5.8);
        	} else if(buttonType.equals("head")) {
        		newWidth = (int) (((double)parentWidth) / 3); 
        		newHeight = (int)(((double)parentHeight) / 2);
        	} else if(buttonType.equals("neck")) {
        		newWidth = (int) (((double)parentWidth) / 3); 
        		newHeight = (int)(((double)parentHeight) / 8);
        	} else if(buttonType.equals("eyes")) {
        		newWidth = (int) (((double)parentWidth) / 3); 
        		newHeight = (int)(((double)parentHeight) / 8);
        	}
        }
        
        setMeasuredDimension(newWidth,newHeight);
    }
}
