/*
 * A one-field text editor: it fills the field from the intent's "content" and, on confirm, returns
 * the trimmed text under "result" via CommonUtil.setResult. With flag "fname" it sets the title
 * and hint, and rejects text that fails PublicMethod.validateStr with a toast, returning nothing.
 */
package ralvero.app.lsxj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.util.CommonUtil;
import com.util.PublicMethod;

import java.util.HashMap;

public class EditActivity extends MyActivity implements View.OnClickListener {
	
	private String flag = "";
	private EditText content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editline);
		instantiateView(this);
		initData();
		initListener();
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent!=null){
			flag = intent.getStringExtra("flag");
			// Only the "fname" flag sets the header here; other flags get no initHead call.
			if(flag!=null && flag.equals("fname")){
				initHead(this, R.string.company, true, true, 0, R.string.sure);
				content.setHint("姓名由中英文、数字组成");
			}
			content.append(intent.getStringExtra("content"));
		}
	}
	
	private void initListener() {
		left_action.setOnClickListener(this);
		right_action.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String txt = content.getText().toString().trim();
		switch(v.getId()){
			case R.id.left_action:
				finish();
				break;
			case R.id.right_action:
				HashMap<String, Object> map = new HashMap<String, Object>();
				if("fname".equals(flag)){
					if(!PublicMethod.validateStr(txt)){
						Toast.makeText(getApplicationContext(), "姓名只能由中英文字母数字组成", Toast.LENGTH_SHORT).show();
						// Leaves the switch without setting a result, so the screen stays open for
						// correction.
						break;
					}
				}
				map.put("result", txt);
				CommonUtil.setResult(this, map);
				break;
		}
	}
}
