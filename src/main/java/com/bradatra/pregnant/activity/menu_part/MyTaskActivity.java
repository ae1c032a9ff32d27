/*
 * Lists the user's tasks grouped by date, one page at a time, and shows an empty-state layout when
 * nothing has been fetched. initView and the scroll listener send GET_TASK_LIST requests with a
 * current_page parameter through app.requestModel. Results come back as event-bus events, so they
 * arrive only while the screen is resumed and registered. Each successful page passes through
 * onEvent, showData and addTasks, which inflates one row per date with one child view per task and
 * appends it to itemList for MyTaskAdapter. A failed request opens a dialog whose retry button
 * sends the same page again.
 */
package com.bradatra.pregnant.activity.menu_part;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.pregnant.R;
import com.bradatra.pregnant.activity.BaseActivity;
import com.bradatra.pregnant.utils.ContainUtil;
import com.bradatra.pregnant.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 我的任务
 */
@EActivity(R.layout.activity_my_task)
public class MyTaskActivity extends BaseActivity {


    @ViewById
    TextView header_title;
    @ViewById
    ImageView left_img;
    @ViewById
    RelativeLayout no_task_layout;
    @ViewById
    ListView list;
    /**
     * The 1-based page requested last. It rises before the next request goes out, so a retry after
     * a failure asks for that same page.
     */
    private int current_page = 1;


    /**
     * Parameters of the latest request, kept so requestAgain can resend them unchanged.
     */
    HashMap<String, Object> dataMap;
    /**
     * Only read in this class, so it keeps its default 0 and every successful response goes to
     * showData.
     */
    private int requestIndex;
    MyTaskAdapter adapter;
    /**
     * Prebuilt row views in display order; pages only append to it, and nothing removes rows.
     */
    private ArrayList<View> itemList = new ArrayList<View>();
    /**
     * Adapter position of the last row on screen, set by every onScroll call.
     */
    private int lastItem;
    /**
     * Page count from the latest response; paging stops once current_page equals it.
     */
    private int maxpage;
    @ViewById
    LinearLayout left_layout;

    @Override
    public void initView() {

        header_title.setText("我的任务");
        left_img.setVisibility(View.VISIBLE);

        // The adapter shares itemList by reference, so rows added by addTasks appear once the
        // adapter is refreshed.
        adapter = new MyTaskAdapter(this, itemList);
        list.setAdapter(adapter);


        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is requested only when scrolling has come to rest with the last row
                // on screen.
                if (lastItem == adapter.getCount() - 1 &&
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // Equality is the stop test. On page 3 of 3 the toast shows and nothing is
                    // sent; on page 2 of 3 current_page becomes 3 and page 3 is requested.
                    if (current_page == maxpage) {
                        Toast.makeText(MyTaskActivity.this, "已经是最后一项了", Toast.LENGTH_SHORT).show();
                    } else {
                        current_page++;

                        dataMap = new HashMap<String, Object>();
                        dataMap.put("current_page", current_page);
                        app.requestModel.getData(RequestAddress.GET_TASK_LIST,
                                dataMap);

                        adapter.notifyDataSetChanged();

                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // For example, a first visible row of 5 with 4 rows visible gives 8, which starts
                // paging when the adapter holds 9 rows.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        });


        // Opened before the first request and closed by whichever onEvent receives the outcome.
        loadingDialog.show();
        dataMap = new HashMap<String, Object>();
        dataMap.put("current_page", current_page);
        app.requestModel.getData(RequestAddress.GET_TASK_LIST,
                dataMap);
    }

    @UiThread
    @Override
    public void onEvent(JsonData event) {
        loadingDialog.close();
        if (ContainUtil.containError(MyTaskActivity.this, event)) {

            int status = -1;
            if (event.has("status")) {
                status = event.optInt("status");
            }
            if (status == 20007) {
            }
        } else {
            switch (requestIndex) {
                case 0:
                    showData(event);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Resends dataMap as it was last built, which repeats the page requested last.
     */
    @Override
    public void requestAgain(JsonData jsonData) {
        loadingDialog.show();
        switch (requestIndex) {
            case 0:
                app.requestModel.getData(RequestAddress.GET_TASK_LIST,
                        dataMap);
                break;
        }

    }

    @UiThread
    public void onEvent(FailData failData) {
        loadingDialog.close();
        showReloadDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (app.eventBus.isRegistered(this)) {
            app.eventBus.unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!app.eventBus.isRegistered(this)) {
            app.eventBus.register(this);
        }
    }

    /**
     * Handles one page. maxpage is refreshed from each response, and the adapter is refreshed
     * after the new rows are appended, so the list keeps its scroll position.
     */
    private void showData(JsonData data) {
        // Expects the page inside a response object that holds maxpage and task_list.
        JsonData responseData = data.optJson("response");
        maxpage = ContainUtil.getContainedIntValue(responseData, "maxpage");

        ArrayList taskList = ContainUtil.getContainedListValue(responseData, "task_list");
        addTasks(taskList);


        adapter.notifyDataSetChanged();


    }

    private void addTasks(ArrayList taskList) {
        // A missing or empty page switches to the empty layout and hides the list, unless
        // earlier pages already filled it.
        if (taskList == null || taskList.size() == 0) {
            no_task_layout.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
            list.setVisibility(itemList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            no_task_layout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // Each task_list entry is one date, and its task_content entries become child views
            // inside that date's row.
            Iterator iterator = taskList.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                JsonData jsonData = JsonData.create(object);

                String total_task_count = ContainUtil.getContainedStringValue(jsonData, "total_task_count");
                String finish_task_count = ContainUtil.getContainedStringValue(jsonData, "finish_task_count");
                String task_date = ContainUtil.getContainedStringValue(jsonData, "task_date");
                ArrayList task_content = ContainUtil.getContainedListValue(jsonData, "task_content");

                View view = inflater.inflate(R.layout.my_task_item_layout, null);

                LinearLayout child_item_layout = view.findViewById(R.id.child_item_layout);
                TextView date = view.findViewById(R.id.date);
                TextView status = view.findViewById(R.id.status);

                date.setText(task_date);
                // The status text from the layout serves as the format template and is filled with
                // the finish count, then the total count; a template of "%s/%s" would show 3/5
                // when 3 of 5 tasks are done.
                status.setText(String.format(status.getText().toString(),
                        finish_task_count, total_task_count));

                Iterator iterator2 = task_content.iterator();
                while (iterator2.hasNext()) {

                    Object object2 = iterator2.next();
                    JsonData jsonData2 = JsonData.create(object2);

                    String task_id = ContainUtil.getContainedStringValue(jsonData2, "task_id");
                    String task = ContainUtil.getContainedStringValue(jsonData2, "task");
                    boolean is_finish = ContainUtil.getContainedBooleanValue(jsonData2, "is_finish");

                    View childView = inflater.inflate(R.layout.my_task_child_item_layout, null);
                    ImageView finish_img = childView.findViewById(R.id.finish_img);
                    TextView task_ = childView.findViewById(R.id.task);
                    // INVISIBLE rather than GONE keeps the icon's space, so the texts of finished
                    // and unfinished tasks line up.
                    if (is_finish == false) {
                        finish_img.setVisibility(View.INVISIBLE);
                    }
                    task_.setText(task);
                    child_item_layout.addView(childView);

                }
                // The row is added once all its children are in place; it appears only after
                // showData calls notifyDataSetChanged.
                itemList.add(view);


            }

        }
    }

    @Click({R.id.left_img})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_img:
                finish();
                break;
        }
    }

    /**
     * 网络加载失败的弹窗
     */
    private void showReloadDialog() {

        // Reuses the confirm layout: the confirm button is hidden and the login button becomes the
        // retry button, leaving cancel and retry.
        View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView bigText = view.findViewById(R.id.big_text);
        TextView smallText = view.findViewById(R.id.small_text);
        LinearLayout buttonLayout = view.findViewById(R.id.button_layout);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        Button loginBtn = view.findViewById(R.id.btn_login);
        Button confirmBtn = view.findViewById(R.id.btn_confirm);
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.red_warning_icon);

        buttonLayout.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.GONE);

        bigText.setText("网络加载失败");
        smallText.setText("请重试");
        loginBtn.setText("重试");

        final Dialog dialog = new Dialog(this, R.style.dialog);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Retry rebuilds dataMap from current_page, which still holds the page that
                // failed, and sends it again; with requestIndex at 0 this branch is always taken.
                if (requestIndex == 0) {
                    loadingDialog.show();
                    dataMap = new HashMap<String, Object>();
                    dataMap.put("current_page", current_page);
                    app.requestModel.getData(RequestAddress.GET_TASK_LIST,
                            dataMap);
                }
            }
        });
        // Touching outside cancels the dialog with no retry, just like the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();

    }


    /**
     * Serves the prebuilt views in viewList as the list rows.
     */
    class MyTaskAdapter extends BaseAdapter {
        public ArrayList<View> viewList;

        public MyTaskAdapter(Context context, ArrayList<View> itemList) {
            this.viewList = itemList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the stored view and ignores convertView, so rows are never recycled and every
         * row view stays alive in itemList.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return viewList.get(position);
        }

    }
}
