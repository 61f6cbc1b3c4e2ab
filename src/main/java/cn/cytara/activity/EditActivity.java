/*
 * Edits one text value for a caller. The intent supplies the title, the initial content and a
 * result code, and Save returns the text under the content extra, using that code as the result
 * code.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.cytara.base.activity.BaseActivity;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

public class EditActivity extends BaseActivity {
    private EditText etContent;
    private String title, content;
    private int code;
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit);


    }

    @Override
    public void initViews() {
        etContent= (EditText) findViewById(R.id.etContent);

    }

    @Override
    public void initDatas() {
        title=getIntent().getStringExtra("title");
        code=getIntent().getIntExtra("code", 0);
        content=getIntent().getStringExtra("content");
        // A missing or empty title keeps the header's default title.
        if(!StringUtils.isEmpty(title)){
            includeHeader.setTitle(title);
        }
        if(!StringUtils.isEmpty(content)){
            etContent.setText(content);
            // Places the cursor after the prefilled text.
            etContent.setSelection(content.length());
        }

    }

    @Override
    public void setDatas() {
        includeHeader.setRight("保存");
        includeHeader.setRightVisible(View.VISIBLE);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onHeaderRight() {
        // Empty text is refused with a toast showing the page title, and the page stays open.
        if(StringUtils.isEmpty(etContent.getText().toString())){
            ToastUtils.show(this,title);
            return;
        }
        intent=new Intent();
        intent.putExtra("content",etContent.getText().toString());
        // The result code is the code extra the caller passed, or 0 if it was missing.
        setResult(code,intent);
        finish();
    }
}
