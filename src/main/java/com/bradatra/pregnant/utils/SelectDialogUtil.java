/*
 * Runs a bottom-anchored dialog of up to four wheel pickers in one of three modes: year, month and
 * day; one wheel per custom value list; or a two-level parent and child choice. The constructor
 * inflates the layout, wires the buttons and builds the dialog, then one show method sets up the
 * wheels and calls showDialog. In custom and parent-child modes wheel listeners record positions
 * in customeMap, while date mode reads the wheels directly. OK turns these into a list of integers
 * for SelectFinish.selectFinish, and cancel calls selectCanceled.
 */
package com.bradatra.pregnant.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatra.pregnant.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 日期,数据选择功能类
 */
public class SelectDialogUtil {

    private View dialogView = null;
    private Dialog dialog = null;
    private WheelView leftPicker = null;
    private WheelView middlePicker = null;
    private WheelView rightPicker = null;
    /**
     * The two arrays are parallel: index i names the container and the wheel for the i-th value
     * list, so showCustomePicker can take at most four lists before indexing past their end.
     */
    private static int[] pickersLayoutId = {R.id.left_layout, R.id.middle_left_layout, R.id.middle_right_layout, R.id.right_layout};
    private static int[] pickersId = {R.id.left_picker, R.id.middle_left_picker, R.id.middle_right_picker, R.id.right_picker};
    private Context context = null;
    private int currentYear, maxYear, minYear;
    /**
     * 0 is date mode and 1 is custom or parent-child mode; the OK handler chooses how to build the
     * result from this.
     */
    private int pickerType =0;
    private String selectItem = null;
    private ArrayList<Integer> selectItemList = null;
    private SelectFinish selectFinish;
    /**
     * Maps wheel index to selected item index. Insertion order is kept and re-putting an existing
     * key leaves it in place, so OK emits values in wheel order 0, 1, 2 and so on.
     */
    private LinkedHashMap<Integer, Integer> customeMap = null;

    /**
     * initView must run before initDialog, since initDialog adds the view that initView inflates;
     * the button handlers touch dialog only on a click, after both have run.
     */
    public SelectDialogUtil(Context context, String showTitle, SelectFinish selectFinish) {
        this.context = context;
        this.selectFinish = selectFinish;
        customeMap = new LinkedHashMap<>();
        initView(showTitle);
        initDialog();
    }

    public void initView(String showTitle) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);

        TextView dialogTitle = dialogView.findViewById(R.id.title);//设置标题
        dialogTitle.setText(showTitle);
        Button cancelBtn = dialogView.findViewById(R.id.cancel_btn);//取消按钮
        Button okBtn = dialogView.findViewById(R.id.ok_btn);//确认按钮

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                selectFinish.selectCanceled();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectItemList = new ArrayList<>();

                // In custom mode the result holds wheel positions, not the shown strings, so the
                // caller maps each index back into its own list.
                if (pickerType == 0) {
                    // The year wheel starts at minYear and the month and day wheels start at 1;
                    // with minYear one below the current year, year index 1 gives the current year
                    // and month index 0 gives month 1.
                    selectItemList.add(minYear + leftPicker.getCurrentItem());
                    selectItemList.add(middlePicker.getCurrentItem() + 1);
                    selectItemList.add(rightPicker.getCurrentItem() + 1);
                } else {
                    //select type 为1 自定义类型
                    for (Integer key : customeMap.keySet())
                        selectItemList.add(customeMap.get(key));

                }
                selectFinish.selectFinish(selectItemList);
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示默认数据选择框
     *
     * @param listenerPickerIndex 监听的picker下标
     * @param valueArrays         这两个picker值列表
     */
    public void showCustomePicker(UpdatePicker updatePicker, int listenerPickerIndex, ArrayList<ArrayList<String>> valueArrays) {
        // Switches OK to reading customeMap, whose entries this method fills in list order.
        pickerType = 1;
        //所有刷新的picker集合
        List<WheelView> pickerList = new ArrayList<>();
        for (int i = 0; i < valueArrays.size(); i++) {
            customeMap.put(i, 0);
            dialogView.findViewById(pickersLayoutId[i]).setVisibility(View.VISIBLE);//显示picker
            final WheelView picker = dialogView.findViewById(pickersId[i]);
            //判断是不是字符串
            try {
                // If both the first and the last entry parse as integers, the wheel shows every
                // integer from first to last, which assumes the list is a consecutive run: for 3,
                // 4, 5 it shows 3 to 5 and position 0 means 3. An empty list makes get(0) throw.
                int firstNumber = Integer.valueOf(valueArrays.get(i).get(0));
                //判断是否是数字
                int lastNumber = Integer.valueOf(valueArrays.get(i).get(valueArrays.get(i).size() - 1));
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, firstNumber, lastNumber);
                picker.setViewAdapter(numericWheelAdapter);
            } catch (NumberFormatException e) {
                String[] s = new String[valueArrays.get(i).size()];
                s = valueArrays.get(i).toArray(s);
                ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(context, s);
                adapter.setTextSize(25);
                adapter.setTextColor(context.getResources().getColor(R.color.black));
                picker.setViewAdapter(adapter);
                picker.setCurrentItem(s.length / 2);
                customeMap.put(i, (s.length / 2));
            }
            final int index = i;
            picker.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    customeMap.put(index, newValue);
                }
            });
            pickerList.add(picker);
        }
        showDialog();
    }

    /**
     * 显示地址选择框
     *
     * @param updatePicker        更新picker
     * @param listenerPickerIndex 监听的picker下标
     * @param valueArrays         这两个picker值列表
     * @param selectedArray
     */
    public void showCityPicker(UpdatePicker updatePicker, int listenerPickerIndex,
                               final ArrayList<ArrayList> valueArrays, String[] selectedArray) {
        // valueArrays.get(0) holds parent names and valueArrays.get(1) holds, for each parent at
        // the same index, its list of child names.
        pickerType = 1;
        //左侧的picker
        customeMap.put(0, 0);
        dialogView.findViewById(pickersLayoutId[0]).setVisibility(View.VISIBLE);//显示picker
        WheelView leftPicker = dialogView.findViewById(pickersId[0]);
        String[] s = new String[valueArrays.get(0).size()];
        s = (String[]) valueArrays.get(0).toArray(s);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(context, s);
        adapter.setTextSize(25);
        adapter.setTextColor(context.getResources().getColor(R.color.black));
        leftPicker.setViewAdapter(adapter);
        int parentIndex = 0;
        // The saved selection is used only when it has exactly two names. A parent name missing
        // from the list falls back to the first parent.
        if (selectedArray != null && selectedArray.length == 2) {
            parentIndex = Math.max(0, valueArrays.get(0).indexOf(selectedArray[0]));
            leftPicker.setCurrentItem(parentIndex);
        } else
            leftPicker.setCurrentItem(0);
        customeMap.put(0, parentIndex);
        //右侧的picker
        dialogView.findViewById(pickersLayoutId[1]).setVisibility(View.VISIBLE);//显示picker
        final WheelView rightPicker = dialogView.findViewById(pickersId[1]);
        // The right wheel is filled with the children of the parent chosen above, so a saved child
        // name is searched only within that parent's list.
        ArrayList citiesList = (ArrayList) valueArrays.get(1).get(parentIndex);
        s = new String[citiesList.size()];
        s = (String[]) citiesList.toArray(s);
        ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(context, s);
        rightAdapter.setTextSize(25);
        rightAdapter.setTextColor(context.getResources().getColor(R.color.black));
        rightPicker.setViewAdapter(rightAdapter);
        int childIndex = 0;
        if (selectedArray != null && selectedArray.length == 2) {
            ArrayList<String> childList = (ArrayList<String>) valueArrays.get(1).get(parentIndex);
            // A child name missing from the list falls back to the first child.
            childIndex = Math.max(0, childList.indexOf(selectedArray[1]));
            rightPicker.setCurrentItem(childIndex);
        } else
            rightPicker.setCurrentItem(0);
        customeMap.put(1, childIndex);

        // Turning the parent wheel records its position and rebuilds the child wheel for the new
        // parent, which also resets the child position to 0.
        leftPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                customeMap.put(0, newValue);
                updateCities(wheel, rightPicker, valueArrays.get(1));
            }
        });

        rightPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                customeMap.put(1, newValue);
            }
        });


        showDialog();
    }


    /**
     * 显示出生日期选择框
     */
    public void showDatePicker() {
        // Only the middle-left and right containers are made visible here; the three wheels are
        // kept in fields so the OK handler can read them.
        pickerType = 0;
        LinearLayout middleLeftLayout = dialogView.findViewById(R.id.middle_left_layout);
        LinearLayout rightLayout = dialogView.findViewById(R.id.right_layout);
        middleLeftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        leftPicker = dialogView.findViewById(R.id.left_picker);
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);

        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Years run from one before the current year to fifteen after, 17 entries in all.
        maxYear = currentYear + 15;
        minYear = currentYear - 1;
        leftPicker.setViewAdapter(new NumericWheelAdapter(context, minYear, maxYear));
        middlePicker = dialogView.findViewById(R.id.middle_left_picker);
        middlePicker.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
        middlePicker.setCyclic(true);
        // Wheel indexes are zero-based while these adapters start at 1, so the current month and
        // day are placed at their value minus one.
        middlePicker.setCurrentItem(currentMonth - 1);
        rightPicker = dialogView.findViewById(R.id.right_picker);

        rightPicker.setViewAdapter(new NumericWheelAdapter(context, 1, 31, "%02d"));
        rightPicker.setCurrentItem(currentDay - 1);

        leftPicker.setCurrentItem(1);
        // Runs once before any scrolling so the day wheel's length matches the starting month and
        // the current day is clamped to it.
        updateDays(leftPicker, middlePicker, rightPicker);
        // Only year and month changes rebuild the day wheel; the day wheel needs no listener
        // because OK reads it directly.
        leftPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(leftPicker, middlePicker, rightPicker);
            }
        });
        middlePicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(leftPicker, middlePicker, rightPicker);
            }
        });

        showDialog();
    }
    /**
     * 初始化dialog对象
     */
    private void initDialog() {
        dialog = new Dialog(context, R.style.dialog);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.anim.push_bottom_in);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.addContentView(dialogView, lp);

    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Toggles rather than only showing: a call while the dialog is open closes it instead.
        if (dialog != null) {

            if (!dialog.isShowing()) {
                dialog.show();
            } else
                dialog.dismiss();
        }

    }

    /**
     * 更新年月日
     *
     * @param year
     * @param month
     * @param day
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {

        Calendar calendar = Calendar.getInstance();
        int cureentYear = calendar.get(Calendar.YEAR);
        int curentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int parentYear = (cureentYear - 1) + year.getCurrentItem();
        month.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
        month.setCyclic(true);

        // The day of month goes to 1 before year and month change, so a current day such as 31
        // cannot roll the lenient calendar into the following month when a shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, parentYear);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // For example, February of a leap year gives 29 and April gives 30.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new NumericWheelAdapter(context, 1, maxDays, "%02d"));
        day.setCyclic(true);
        //修改日的时候 不能超过当月的最大天数
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * 城市更新
     *
     * @param stateView
     * @param cityView
     * @param allCities
     */
    private void updateCities(WheelView stateView, WheelView cityView, ArrayList allCities) {
        // The child wheel and customeMap entry 1 both return to the first child, so OK never
        // reports an index past the end of the new, possibly shorter, list.
        int stateIndex = stateView.getCurrentItem();
        ArrayList currentCityList = (ArrayList) allCities.get(stateIndex);
        String[] s = new String[currentCityList.size()];
        s = (String[]) currentCityList.toArray(s);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(context, s);
        adapter.setTextSize(25);
        adapter.setTextColor(context.getResources().getColor(R.color.black));
        cityView.setViewAdapter(adapter);
        cityView.setCurrentItem(0);
        customeMap.put(1, 0);
    }

    /**
     * selectFinish receives year, month and day in date mode and one item index per wheel
     * otherwise; selectCanceled is called after the dismissal.
     */
    public interface SelectFinish {
        public void selectFinish(List<Integer> selectItems);//选择的结果

        public void selectCanceled();
    }

    public interface UpdatePicker {
        public void updatePicker(List<WheelView> wheelViews);
    }
}
