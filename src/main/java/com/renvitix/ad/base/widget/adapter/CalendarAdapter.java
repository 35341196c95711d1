/*
 * Builds a month grid of 42 consecutive days (six rows of seven cells) around the month of a
 * reference date, for an Android adapter view. getDates moves the working `calendar` back from the
 * 1st to the grid's first cell, then forward one day per cell, so each build leaves that calendar
 * 42 days past the first cell. doViewHandler colours each cell by whether it falls in
 * `currentCal`'s month and rings today's date. The constructors, reInitData and
 * notifyDataSetChanged(Calendar) all reset both calendars before rebuilding the list.
 */
package com.renvitix.ad.base.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvitix.ad.base.widget.R;
import com.renvitix.ad.base.widget.util.GregorianUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    /* 显示的周数 */
    private int row = 6;
    /* 每周的天数 */
    private int cell = 7;

    /**
     * currentCal holds the reference date whose month counts as current for colouring; calendar is
     * the working cursor that getDates moves.
     */
    private Calendar currentCal = null;
    private Calendar calendar = null;

    // 回调属性
    private Object customObject = null;
    Context context;

    private List<Date> list;

    public CalendarAdapter(Context context) {
        super();
        this.currentCal = Calendar.getInstance();
        this.calendar = Calendar.getInstance();
        this.context = context;

        list = getDates();
    }

    public CalendarAdapter(Context context, Calendar dfCalendar) {
        super();
        // Both calendars are copies, so building the grid never moves the caller's dfCalendar.
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(dfCalendar.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dfCalendar.getTime());
        this.currentCal = currentCal;
        this.calendar = calendar;

        this.context = context;

        list = getDates();
    }

    /**
     * Each call mutates calendar, first to the grid's first cell and then one day per added date.
     * Example: for a month whose 1st is a Wednesday, the list starts on the Sunday three days
     * earlier.
     */
    private ArrayList<Date> getDates() {
        updateStartDateForMonth();
        ArrayList<Date> dates = new ArrayList<Date>();
        for (int i = 0, len = row * cell; i < len; i++) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * @param dfCalendar
     */
    public void reInitData(Calendar dfCalendar) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(dfCalendar.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dfCalendar.getTime());

        this.currentCal = currentCal;
        this.calendar = calendar;

        // This method does not notify observers, unlike notifyDataSetChanged(Calendar), so the
        // caller must refresh the view itself.
        if (null != list) {
            list.clear();
        }
        this.list = getDates();
    }

    public Calendar getCurrentCal() {
        return currentCal;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Date getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The cell's timestamp serves as its id; the 42 dates fall on distinct days, so ids do not
        // repeat within one grid.
        return getItem(position).getTime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_widget_base_calendar_detail, null);
            // The holder's constructor stores itself as the view's tag, which is how the next line
            // gets it for both new and recycled views.
            new ViewHolder(convertView);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        doViewHandler(viewHolder, position, convertView, parent);
        return convertView;
    }

    /**
     * 构建具体的view数据，比如是否是本月，是否是当前day，及显示日子的背景等
     */
    public void doViewHandler(ViewHolder viewHolder, int position, View convertView, ViewGroup parent) {
        Date date = getItem(position);
        // The same-month test compares only the month field against currentCal.
        viewHolder.tvDay.setTextColor(context.getResources()
                .getColor(isSameMonth(currentCal, date) ? R.color.widget_calendar_current_month_textcolor :
                        R.color.widget_calendar_uncurrent_month_textcolor));//计算某月 某日的字体颜色
        viewHolder.tvDes.setTextColor(context.getResources()
                .getColor(isSameMonth(currentCal, date) ? R.color.widget_calendar_current_month_textcolor :
                        R.color.widget_calendar_uncurrent_month_textcolor));//计算某月 某日的字体颜色
        // The null branch is needed so a recycled view drops a ring left from a previous position.
        viewHolder.tvDay.setBackgroundDrawable(isCurrentDay(date) ?
                context.getResources().getDrawable(R.drawable.shape_hollow_round) : null);//计算某月 某日的背景色
        viewHolder.tvDes.setText(GregorianUtil.getGremessage(date));
        // getDate() is the day of the month, 1 to 31.
        viewHolder.tvDay.setText(date.getDate() + "");
    }

    /**
     * 判断2个date是否为同一个月
     *
     * @param date
     * @return
     */
    public boolean isSameMonth(Date date) {

        return isSameMonth(currentCal, date);
    }

    /**
     * Only the month numbers are compared, not the year, so the same month of another year also
     * counts as same month.
     */
    public boolean isSameMonth(Calendar cal, Date date) {
        if (cal.getTime().getMonth() == (date.getMonth())) {

            return true;
        }
        else {

            return false;
        }
    }

    /**
     * 判断是否是当前天
     */
    public boolean isCurrentDay(Date date) {
        // Today is read fresh on each call, so the ring moves after midnight on the next bind.
        Date dateNow = new Date();
        if (dateNow.getYear() == date.getYear()
                && dateNow.getMonth() == date.getMonth() && dateNow.getDate() == date.getDate()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 更新 每月 开始 星期
     */
    protected void updateStartDateForMonth() {
        calendar.set(Calendar.DATE, 1); // 设置成当月第一天
        int iDay = 0;
        int iFirstDayOfWeek = Calendar.MONDAY;
        int iStartDay = iFirstDayOfWeek;
        // iDay counts days back to the Monday on or before the 1st. Calendar.MONDAY is 2, so a
        // Monday gives 0 and a Sunday (1) gives -1, which is mapped to 6.
        if (iStartDay == Calendar.MONDAY) {
            iDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Stepping back iDay days lands on that Monday and one more day lands on the Sunday before
        // it, so the grid starts on a Sunday; when the 1st is itself a Sunday, iDay is 6 and the
        // whole first row belongs to the previous month.
        calendar.add(Calendar.DAY_OF_WEEK, -iDay);
        calendar.add(Calendar.DAY_OF_MONTH, -1); // 周日第一位
    }

    /**
     * 直接指定日子刷新自身数据，外部无需调用reInitData 此方法自带逻辑
     *
     * @param calendar
     */
    public void notifyDataSetChanged(Calendar calendar) {

        // The passed Calendar is kept, not copied, so getDates moves the caller's object to the
        // day after the grid's last cell.
        this.calendar = calendar;
        // 计算的时候定位在当前日期
        this.currentCal = Calendar.getInstance();
        // currentCal keeps the present time of day but takes the year, month and day of the passed
        // date.
        currentCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The list object is refilled in place rather than replaced.
        list.clear();
        list.addAll(getDates());
        super.notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public void setCustomObject(Object customObject) {
        this.customObject = customObject;
    }

    public Object getCustomObject() {
        return customObject;
    }

    public void customNotifyDataSetChanged() {
        // This rebuilds from wherever calendar was left. After a build it sits 35 to 41 days past
        // the 1st, which is always in the following month, so each call moves the grid forward one
        // month.
        this.notifyDataSetChanged(calendar);
    }

    /**
     * Looks up the day and description text views once for each inflated cell.
     */
    public static class ViewHolder {
        // 布局内View
        public TextView tvDay, tvDes;

        public ViewHolder(View convertView) {
            tvDay = (TextView) convertView.findViewById(R.id.calendar_item_day);
            tvDes = (TextView) convertView.findViewById(R.id.calendar_item_des);
            convertView.setTag(this);
        }
    }

}
