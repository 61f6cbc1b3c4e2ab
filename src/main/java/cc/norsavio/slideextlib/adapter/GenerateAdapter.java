/*
 * Shows a list of outline rows whose text fields edit a markdown-like mark string on each
 * GenerateDataBean. Binding reads the mark's prefix ("# ", "## ", "### " or "- ") and shows the
 * matching section of one shared row layout. After setEdit(true), focusing an EditText attaches
 * the adapter as its TextWatcher. Each text change is then written back into the mark of the row
 * stored in that field's tag. Losing focus detaches the watcher and hides the soft keyboard, so at
 * most one field is watched at a time through touchEditText.
 */
package cc.norsavio.slideextlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.InputFilterUtils;

import java.util.List;

public class GenerateAdapter extends RecyclerView.Adapter<GenerateAdapter.GenerateViewholder> implements TextWatcher, View.OnFocusChangeListener {
    // 上下文Context
    private Context context;
    // 数据
    private List<GenerateDataBean> listGenerateDatas;
    // 记录是否可编辑
    private Boolean isEdit = false;
    // 记录当前焦点所在的EditText
    private EditText touchEditText;
    // 输入法管理器
    private InputMethodManager inputMethodManager;
    // 列表item
    private LinearLayout.LayoutParams layoutParams;
    // DP
    private int dp8;

    /**
     * Constructor
     */
    public GenerateAdapter(Context context, List<GenerateDataBean> listGenerateDatas) {
        this.context = context;
        this.listGenerateDatas = listGenerateDatas;
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Holds 7.5dp in pixels, truncated to int; it is used as the padding of the generated list
        // rows.
        this.dp8 = (int) DisplayUtils.dp2px(context, 7.5f);
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setEdit(Boolean b) {
        if (isEdit != b) {
            isEdit = b;
            // Rebinds every row so the enabled state of the fields and the trailing blank space
            // follow the new mode.
            notifyDataSetChanged();
        }

    }

    @Override
    public GenerateViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generate_item, parent, false);
        view.setTag(viewType);
        return new GenerateViewholder(view);
    }

    @Override
    public void onBindViewHolder(GenerateViewholder viewholder, int position) {
        // 取出数据
        GenerateDataBean currentBean = listGenerateDatas.get(position);
        // 设置隐藏
        viewholder.rlContents.setVisibility(View.GONE);
        // Each holder is recycled across every row kind, so all sections start hidden and only the
        // one matching the mark is shown again below.
        viewholder.rlContent.setVisibility(View.GONE);
        viewholder.etContentDesc.setVisibility(View.GONE);
        viewholder.viewSpace.setVisibility(View.GONE);
        viewholder.llContents.setVisibility(View.GONE);
        // 设置是否可编辑
        if (isEdit) {
            viewholder.etContentTitle.setEnabled(true);
            viewholder.etContents.setEnabled(true);
            viewholder.etContentDesc.setEnabled(true);
        } else {
            viewholder.etContentTitle.setEnabled(false);
            viewholder.etContents.setEnabled(false);
            viewholder.etContentDesc.setEnabled(false);
        }

        // 清除内容
        viewholder.etContentTitle.setText("");
        // Clears text, the no-delete filter and the leading drawable left by the previous row; only
        // "## " rows set the filter and "### " rows the drawable again.
        viewholder.etContents.setFilters(new InputFilter[0]);
        viewholder.etContents.setText("");
        viewholder.etContentDesc.setText("");
        viewholder.etContents.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Applied on every bind, so the main field is bold for all row kinds.
        viewholder.etContents.getPaint().setFakeBoldText(true);

        // 填充布局
        if (currentBean != null && !TextUtils.isEmpty(currentBean.getMark())) {
            String mark = currentBean.getMark();

            if (mark.startsWith("# ")) {
                // h1标题
                String content = mark.substring(2).trim();

                viewholder.rlContents.setVisibility(View.VISIBLE);
                viewholder.tvContentsTitle.setText("主题");
                viewholder.etContents.setText(content);


                // A header row also lists the titles of its child beans; rows are rebuilt on every
                // bind, so old ones are removed first to avoid duplicates from a recycled holder.
                if (currentBean.getContents() != null && currentBean.getContents().size() > 0) {
                    viewholder.llContents.setVisibility(View.VISIBLE);
                    viewholder.tvContentsList.getPaint().setFakeBoldText(true);

                    int size = currentBean.getContents().size();
                    viewholder.llContentsList.removeAllViews();
                    TextView textView;
                    String str;
                    for (int i = 0; i < size; i++) {
                        str = currentBean.getContents().get(i).getMark().replace("## ", "").trim();
                        textView = new TextView(context);
                        textView.setLayoutParams(layoutParams);
                        textView.setText(str);
                        textView.setTextColor(ContextCompat.getColor(context, cc.norsavio.viewlib.R.color.titleBlack));
                        textView.setTextSize(15.5f);
                        textView.setPadding(dp8, dp8, dp8, dp8);
                        textView.setLetterSpacing(0.05f);
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_generate_oval, 0, 0, 0);
                        // Scales the 7.5dp value to about 9dp; at density 2, dp8 is 15 and 9 * 15
                        // / 7.5 gives 18 pixels.
                        textView.setCompoundDrawablePadding((int) (9 * dp8 / 7.5));
                        viewholder.llContentsList.addView(textView);
                    }
                }
            } else if (mark.startsWith("## ")) {
                // h2标题
                String content = mark.replace("## ", "").trim();

                viewholder.rlContents.setVisibility(View.VISIBLE);
                viewholder.tvContentsTitle.setText("章节");
                viewholder.etContents.setText(content);

                // The filter receives the count of characters up to and including the first dot;
                // for "2.Setup", indexOf returns 1, so 2 is passed. A chapter title with no dot
                // gets no filter.
                int i = content.indexOf(".");
                if (i > -1) {
                    // 章节一级的不允许删除
                    viewholder.etContents.setFilters(new InputFilter[]{InputFilterUtils.getNoDeleteFilter(i + 1)});
                }
            } else if (mark.startsWith("### ")) {
                // h3主题
                String content = mark.replace("### ", "").trim();

                viewholder.rlContents.setVisibility(View.VISIBLE);
                viewholder.tvContentsTitle.setText("内容");
                viewholder.etContents.setText(content);
                viewholder.etContents.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_generate_oval, 0, 0, 0);

            } else if (mark.startsWith("- ")) {
                // 文本项
                String str = mark.substring(2);
                String[] arr = null;

                // Takes the split path when the text has a bold "**:" separator (ASCII or
                // full-width colon) anywhere, or a plain colon after the first character; a colon
                // at index 0 alone leaves the whole text as the title.
                if (str.indexOf("**:") > -1 || str.indexOf("**：") > -1 || str.indexOf(":") > 0 || str.indexOf("：") > 0) {
                    int i = -1;
                    // "- **普通**:输入普通文字";
                    if (str.indexOf("**:") > -1 || str.indexOf("**：") > -1) {
                        // For "**Name**:Bob" the split gives ["**Name", "Bob"]; the stars are
                        // stripped from the title below. An empty description yields a single
                        // element, because split drops trailing empty strings.
                        arr = str.split(str.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                    } else {
                        // "- 普通:输入普通文字";
                        i = str.indexOf(":");
                        // Falls back to the full-width colon when the ASCII one is absent or at
                        // index 0; the outer check ensures one of them lies past index 0.
                        if (i <= 0) {
                            i = str.indexOf("：");
                        }

                        arr = new String[]{str.substring(0, i), str.substring(i + 1)};
                        // Rewrites the bean during binding into the bold form, so "- Name:Bob"
                        // becomes "- **Name**:Bob" and later edits parse it through the split
                        // branch.
                        currentBean.setMark("- **" + arr[0] + "**:" + arr[1]);
                    }

                    if (arr != null && arr.length > 0) {
                        if (!TextUtils.isEmpty(arr[0])) {
                            viewholder.etContentTitle.setText(arr[0].replace("*", "").trim());
                        }

                        // With more than two parts, as when the separator appears twice, no
                        // description is shown.
                        if (arr.length == 2 && !TextUtils.isEmpty(arr[1])) {
                            viewholder.etContentDesc.setText(arr[1].trim());
                        }
                    }
                } else {
                    // "- 输入普通文字"
                    viewholder.etContentTitle.setText(str.replace("*", "").trim());
                }

                viewholder.etContentDesc.setVisibility(View.VISIBLE);
                viewholder.rlContent.setVisibility(View.VISIBLE);
            }
        }

        // 如果可编辑，最后一条数据下面，加一段空白
        if (isEdit && position == listGenerateDatas.size() - 1) {
            // Only the last row gets the blank space, and only in edit mode.
            viewholder.viewSpace.setVisibility(View.VISIBLE);
        }

        // The position is stored as each field's tag so afterTextChanged can find the bean behind
        // the focused field. Rebinding overwrites it, which keeps recycled holders pointing at
        // their new row.
        viewholder.etContents.setTag(position);
        viewholder.etContentTitle.setTag(position);
        viewholder.etContentDesc.setTag(position);

        // Each bind registers the adapter as focus listener; the text watcher itself is attached
        // only on focus, so setText calls during binding are not written back through an unfocused
        // field.
        viewholder.etContents.setOnFocusChangeListener(this);
        viewholder.etContentTitle.setOnFocusChangeListener(this);
        viewholder.etContentDesc.setOnFocusChangeListener(this);
    }


    @Override
    public int getItemCount() {
        return this.listGenerateDatas.size();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //文本变化前

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //文本变化中
    }

    /**
     * Writes only in edit mode, and only when the Activity's focused view has the same id as
     * touchEditText. The id check matches the field kind, since every row shares the same ids; the
     * row itself comes from the tag.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        //文本变化后
        if (isEdit) {
            // 获取activity对象
            Activity activity = (Activity) context;
            // The constructor's context has to be an Activity here, because its current focus
            // decides which row and field receive the text.
            if (activity == null) {
                return;
            }

            // 获取当前控件
            View View = activity.getCurrentFocus();
            if (View != null && View.getTag() != null && touchEditText != null && View.getId() == touchEditText.getId()) {
                // Any exception thrown while updating is caught and ignored, leaving that bean's
                // mark as it was.
                try {
                    // 获取当前所处在数组的下标
                    int index = (int) View.getTag();
                    if (index > -1 && index < listGenerateDatas.size()) {
                        // 根据控件的ID，设置值
                        String mark = listGenerateDatas.get(index).getMark();

                        if (mark.startsWith("# ")) {
                            // h1标题
                            listGenerateDatas.get(index).setMark("# " + editable.toString());
                        } else if (mark.startsWith("## ")) {
                            // h2标题
                            listGenerateDatas.get(index).setMark("## " + editable.toString());
                            // Rebinds only row 0; when that row is a header, it rebuilds its list
                            // of chapter titles from its child beans' marks.
                            notifyItemRangeChanged(0, 1);
                        } else if (mark.startsWith("### ")) {
                            // h3主题
                            listGenerateDatas.get(index).setMark("### " + editable.toString());
                        } else if (mark.startsWith("- ")) {
                            // 文本项
                            String[] arr = null;
                            // Title and description are parsed again from the stored mark, just as
                            // in binding, so the field not being edited keeps its old value.
                            String str = mark.substring(2);
                            String strTitle = "";
                            String strDesc = "";

                            if (str.indexOf("**:") > -1 || str.indexOf("**：") > -1 || str.indexOf(":") > 0 || str.indexOf("：") > 0) {

                                // 类似  "- **普通**:输入普通文字";
                                int i = -1;
                                if (str.indexOf("**:") > -1 || str.indexOf("**：") > -1) {
                                    arr = str.split(str.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                                } else {
                                    // 类似 "- 普通:输入普通文字";
                                    i = str.indexOf(":");
                                    if (i <= 0) {
                                        i = str.indexOf("：");
                                    }

                                    arr = new String[]{str.substring(0, i), str.substring(i + 1)};
                                }

                                if (arr != null && arr.length > 0) {
                                    if (!TextUtils.isEmpty(arr[0])) {
                                        strTitle = arr[0].replace("*", "").trim();
                                    }

                                    if (arr.length == 2 && !TextUtils.isEmpty(arr[1])) {
                                        strDesc = arr[1].trim();
                                    }
                                }
                            } else {
                                // 类似 "- 输入普通文字"
                                strTitle = str.replace("*", "").trim();
                            }

                            // The field id decides which half is replaced; with mark "-
                            // **Name**:Bob", typing "Rob" in the description gives "-
                            // **Name**:Rob", and typing "Nick" in the title gives "-
                            // **Nick**:Bob".
                            if (View.getId() == R.id.etContentTitle) {
                                listGenerateDatas.get(index).setMark("- **" + editable.toString() + "**:" + strDesc);
                            } else if (View.getId() == R.id.etContentDesc) {
                                listGenerateDatas.get(index).setMark("- **" + strTitle + "**:" + editable.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Keeps exactly one watched field while editing: a newly focused field with a different id
     * takes the watcher from the previous one, and a field losing focus drops it and closes the
     * keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!isEdit) {
            // 如果不允许编辑，则直接返回
            return;
        }

        // Only EditText views carry text to watch, so focus changes on other views are ignored.
        if (view instanceof EditText) {
            // 文本框的焦点改变
            if (hasFocus) {
                // 获取焦点控件
                if (touchEditText == null || view.getId() != touchEditText.getId()) {
                    // Detaching first keeps the old field's later text changes from being written
                    // into the data.
                    if (touchEditText != null) {
                        touchEditText.removeTextChangedListener(this);
                    }
                    touchEditText = (EditText) view;
                    touchEditText.addTextChangedListener(this);
                }
            } else {
                // 失去焦点
                if (touchEditText != null) {
                    touchEditText.removeTextChangedListener(this);
                    touchEditText = null;

                    // 获取软键盘管理器对象
                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        // The keyboard is closed using the window token of the field that just
                        // lost focus; any failure is ignored.
                        try {
                            // 隐藏屏幕上的软键盘
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches the views of the generate_item layout once per holder: the main section with its
     * label and field, the header's list of child titles, the title and description fields of a "-
     * " item, and the trailing blank view.
     */
    public class GenerateViewholder extends RecyclerView.ViewHolder {
        // item父布局
        private View itemView;
        // 第一部分-标题+文本
        private RelativeLayout rlContents;
        private TextView tvContentsTitle;
        private EditText etContents;
        // 第一部分-内容
        private LinearLayout llContents;
        private TextView tvContentsList;
        private LinearLayout llContentsList;
        // 第二部分-图标文本
        private RelativeLayout rlContent;
        private EditText etContentTitle;
        private EditText etContentDesc;
        // 空白
        private View viewSpace;

        public GenerateViewholder(View view) {
            super(view);
            this.itemView = view;
            this.rlContents = (RelativeLayout) view.findViewById(R.id.rlContents);
            this.tvContentsTitle = (TextView) view.findViewById(R.id.tvContentsTitle);
            this.etContents = (EditText) view.findViewById(R.id.etContents);
            this.llContents = (LinearLayout) view.findViewById(R.id.llContents);
            this.tvContentsList = (TextView) view.findViewById(R.id.tvContentsList);
            this.llContentsList = (LinearLayout) view.findViewById(R.id.llContentsList);
            this.rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
            this.etContentTitle = (EditText) view.findViewById(R.id.etContentTitle);
            this.etContentDesc = (EditText) view.findViewById(R.id.etContentDesc);
            this.viewSpace = view.findViewById(R.id.viewSpace);
        }
    }
}
