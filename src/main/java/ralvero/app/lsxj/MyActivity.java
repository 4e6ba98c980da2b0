/*
 * Base class for the app's screens. It registers each live activity with MyApplication, hides the
 * window title, plays a slide transition, binds view fields by name through reflection and fills a
 * shared header bar. It also keeps a small list of Serializable values that subclasses hand to
 * saveInstance. onSaveInstanceState writes them under the keys "0", "1" and so on, and onCreate
 * reads them back into savingData. Subclasses call super.onCreate, then setContentView, then
 * instantiateView and initHead.
 */
package ralvero.app.lsxj;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.MyApplication;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class MyActivity extends Activity {
    /**
     * Values indexed from 0 with no gaps, which both the save loop and the restore loop rely on.
     */
    public SparseArray<Serializable> savingData=new SparseArray<Serializable>();
	public LinearLayout left_action;
	public LinearLayout right_action;
	TextView title,right;
	ImageView right_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the keys "0", "1" and so on, stopping at the first missing key or after 1000
		// entries.
		if(savedInstanceState!=null)
			for(int n=0;n<1000&&savedInstanceState.containsKey(n+"");n++)
				savingData.put(n, savedInstanceState.getSerializable(n+""));
		
		((MyApplication)getApplication()).acts.add(this);
		// Called before super.onCreate and before any subclass sets its content, because a window
		// feature must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!(this instanceof SplashActivity)&&!(this instanceof ViewpagerActivity))
			overridePendingTransition(R.anim.east_in, R.anim.west_out);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		((MyApplication)getApplication()).acts.remove(this);
		super.onDestroy();
	}
	
	/**
	 * Overwrites indexes 0 to value.length-1; a longer earlier list keeps its higher entries.
	 */
	protected void saveInstance(Serializable...value){
		for(int n=0;n<value.length;n++)
			savingData.put(n, value[n]);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        for (int n=0;n<savingData.size();n++) 
        	outState.putSerializable(n+"", savingData.get(n));
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * Binds every View-typed field declared directly on act's class to the view whose id has the
	 * same name, e.g. the field loginBt gets R.id.loginBt. A name with no matching id yields 0
	 * from getIdentifier, and the field gets whatever findViewById(0) returns. An error on one
	 * field is printed and the remaining fields still bind.
	 */
	public void instantiateView(Activity act) {
		Field[] fields = act.getClass().getDeclaredFields();
		Resources res = getResources();
		String packName = getPackageName();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Class<?> c = View.class;
				Class<?> clazz = field.getType();
				if (!c.isAssignableFrom(clazz))
					continue;
				int l = res.getIdentifier(field.getName(), "id", packName);
				field.set(act, findViewById(l));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows or hides the header's left and right actions and sets the title from a string
	 * resource. The right image and the right text are each shown only when their resource id is
	 * non-zero.
	 */
	public void initHead(Activity act, int centerTV, boolean leftA, boolean rightA,
			int rightImg, int rightText){
		left_action = (LinearLayout)act.findViewById(R.id.left_action);
		right_action = (LinearLayout)act.findViewById(R.id.right_action);
		title = (TextView)findViewById(R.id.title);
		
		if(leftA)
			left_action.setVisibility(View.VISIBLE);
		else
			left_action.setVisibility(View.INVISIBLE);
		if(rightA){
			right_action.setVisibility(View.VISIBLE);
			right_img = (ImageView)findViewById(R.id.right_img);
			right = (TextView)findViewById(R.id.right);
			
			if(rightImg!=0){
				right_img.setVisibility(View.VISIBLE);
				right_img.setImageResource(rightImg);
			}
			else
				right_img.setVisibility(View.GONE);
			if(rightText!=0){
				right.setVisibility(View.VISIBLE);
				right.setText(getString(rightText));
			}
			else
				right.setVisibility(View.GONE);
			
		}else
			right_action.setVisibility(View.INVISIBLE);
		title.setText(getString(centerTV));
	}
	
	/**
	 * Same as the other initHead, but a non-zero leftImg also replaces the image in leftIv.
	 */
	public void initHead(Activity act, int centerTV, boolean leftA, int leftImg,
			boolean rightA, int rightImg, int rightText){
		left_action = (LinearLayout)act.findViewById(R.id.left_action);
		right_action = (LinearLayout)act.findViewById(R.id.right_action);
		title = (TextView)findViewById(R.id.title);
		
		if(leftA){
			left_action.setVisibility(View.VISIBLE);
			if(leftImg!=0){
				ImageView leftIv = (ImageView)findViewById(R.id.leftIv);
				leftIv.setImageResource(leftImg);
			}
		}
		else
			left_action.setVisibility(View.INVISIBLE);
		
		if(rightA){
			right_action.setVisibility(View.VISIBLE);
			right_img = (ImageView)findViewById(R.id.right_img);
			right = (TextView)findViewById(R.id.right);
			
			if(rightImg!=0){
				right_img.setVisibility(View.VISIBLE);
				right_img.setImageResource(rightImg);
			}
			else
				right_img.setVisibility(View.GONE);
			if(rightText!=0){
				right.setVisibility(View.VISIBLE);
				right.setText(getString(rightText));
			}
			else
				right.setVisibility(View.GONE);
			
		}else
			right_action.setVisibility(View.INVISIBLE);
		title.setText(getString(centerTV));
	}
}
