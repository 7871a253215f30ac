/*
 * Shows account records in a RecyclerView, grouping neighbouring records that fall on the same
 * calendar day under one date header. getItemViewType compares each record's day with the records
 * before and after it to pick one of four layouts. onCreateViewHolder inflates the matching layout
 * into a day or normal holder. onBindViewHolder fills in the label, time and signed amount, and
 * adds the day and year-month only for day holders. Every day check treats the record's datetime
 * as seconds, scales it to milliseconds and reads it through a Calendar in the device's default
 * time zone.
 */
package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.Record;
import com.syvoza.myapplication.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.CommonViewHolder> {

    private Context mContext;
    private List<Record> mRecordList;
    /**
     * The DAY types carry a date header and mark the first record of a day; the WITH_BLANK types
     * mark a record that is the last of its day and is followed by a record from another day.
     */
    private static final int TYPE_DAY_WITH_BLANK = 0;
    private static final int TYPE_DAY = 1;
    private static final int TYPE_NORMAL_WITH_BLANK = 2;
    private static final int TYPE_NORMAL = 3;

    public RecordAdapter(Context context, List<Record> records) {
        mContext = context;
        mRecordList = records;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type outside the four constants yields null, but getItemViewType only returns
        // those four.
        return viewType == TYPE_DAY_WITH_BLANK ? new RecordDayViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record_day_with_blank, parent, false))
                : viewType == TYPE_DAY ? new RecordDayViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record_day, parent, false))
                : viewType == TYPE_NORMAL_WITH_BLANK ? new RecordNormalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record_normal_with_blank, parent, false))
                : viewType == TYPE_NORMAL ? new RecordNormalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record_normal, parent, false))
                : null;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {

        Record record = mRecordList.get(position);
        int type = record.getType();
        // Codes 0 to 6 each map to a fixed label; any other code leaves the label text as it was.
        switch (type) {
            case 0: {
                holder.tvType.setText("微信充值");
                break;
            }
            case 1: {
                holder.tvType.setText("支付宝充值");
                break;
            }
            case 2: {
                holder.tvType.setText("微信支付");
                break;
            }
            case 3: {
                holder.tvType.setText("支付宝支付");
                break;
            }
            case 4: {
                holder.tvType.setText("余额支付");
                break;
            }
            case 5: {
                holder.tvType.setText("邀请奖励");
                break;
            }
            case 6: {
                holder.tvType.setText("取消订单");
                break;
            }
            default: {
                break;
            }
        }

        String time = Util.formatTime(record.getDatetime());
        holder.tvTime.setText(time);

        // A money string that does not parse as a float is logged and shown as 0.
        float fMoney = 0.0f;
        try {
            fMoney = Float.parseFloat(record.getMoney());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Codes 5 and 6 and the top-ups 0 and 1 use the plus format and colour; every other code,
        // including unknown ones, uses the minus format.
        if (type == 5 || type == 6) {
            holder.tvMoney.setText(mContext.getString(R.string.record_item_plus_money, fMoney));
            holder.tvMoney.setTextColor(Util.getResColor(R.color.record_item_plus_text_color));
        } else if (type == 0 || type == 1) {
            float fGiving = 0.0f;
            try {
                fGiving = Float.parseFloat(record.getGiving());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A zero or unparsable giving falls back to the plain plus format, so the bonus
            // appears only when it is non-zero; for example, money "100" with giving "20" formats
            // the with-giving string with 100.0 and 20.0.
            if (fGiving == 0) {
                holder.tvMoney.setText(mContext.getString(R.string.record_item_plus_money, fMoney));
            } else {
                holder.tvMoney.setText(mContext.getString(R.string.record_item_plus_money_with_giving, fMoney, fGiving));
            }
            holder.tvMoney.setTextColor(Util.getResColor(R.color.record_item_plus_text_color));
        } else {
            holder.tvMoney.setText(mContext.getString(R.string.record_item_sub_money, fMoney));
            holder.tvMoney.setTextColor(Util.getResColor(R.color.record_item_sub_text_color));
        }

        // Only day holders have the header views, so the day and year-month are bound just for the
        // two DAY view types.
        if (holder instanceof RecordDayViewHolder) {
            RecordDayViewHolder recordDayViewHolder = (RecordDayViewHolder) holder;
            recordDayViewHolder.tvDay.setText(getDay(position));
            recordDayViewHolder.tvYearMonth.setText(getYearMonth(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mRecordList == null ? 0 : mRecordList.size();
    }

    /**
     * Only neighbours are compared, so records of one day share a header only if they sit next to
     * each other. Example with days A, A, B: position 0 matches the next and gets TYPE_DAY,
     * position 1 matches only the previous and gets TYPE_NORMAL_WITH_BLANK, and position 2, the
     * last, differs from the previous and gets TYPE_DAY.
     */
    @Override
    public int getItemViewType(int position) {
        // A single record is checked first because isSameDayWithNext would read past the end of a
        // one-item list.
        if (position == 0 && mRecordList.size() == 1) { // 只有一项数据
            return TYPE_DAY;
        } else if (position == 0 && isSameDayWithNext(position)) { // 第一 相同
            return TYPE_DAY;
        } else if (position == 0) { // 第一项和第 二项 不相同
            return TYPE_DAY_WITH_BLANK;
        } else if (position == mRecordList.size() - 1 && isSameDayWithLast(position)) { // 日期相同
            return TYPE_NORMAL;
        } else if (position == mRecordList.size() - 1) { // 日期不同
            return TYPE_DAY;
        } else if (isSameDayWithLast(position) && isSameDayWithNext(position)) { // 日期完全相同
            return TYPE_NORMAL;
        } else if (isSameDayWithNext(position)) { // 只和下一个item相同
            return TYPE_DAY;
        } else if (isSameDayWithLast(position)) { // 只和上一个item相同
            return TYPE_NORMAL_WITH_BLANK;
        } else {
            return TYPE_DAY_WITH_BLANK;
        }
    }

    /**
     * Position must be at least 1. Compares year, month and day of month rather than elapsed time,
     * so two records minutes apart on either side of midnight count as different days.
     */
    private boolean isSameDayWithLast(int position) {
        Calendar calendar = Calendar.getInstance();
        // Multiplying by the long literal 1000l turns the seconds value into epoch milliseconds in
        // long arithmetic.
        long last = mRecordList.get(position - 1).getDatetime() * 1000l;
        calendar.setTime(new Date(last));
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonthYear = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        long current = mRecordList.get(position).getDatetime() * 1000l;
        calendar.setTime(new Date(current));
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonthYear = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        return lastYear == currentYear && lastMonthYear == currentMonthYear && lastDay == currentDay;
    }

    /**
     * Position must be below size - 1 because position + 1 is read.
     */
    private boolean isSameDayWithNext(int position) {
        Calendar calendar = Calendar.getInstance();
        long current = mRecordList.get(position).getDatetime() * 1000l;
        calendar.setTime(new Date(current));
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonthYear = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        long next = mRecordList.get(position + 1).getDatetime() * 1000l;
        calendar.setTime(new Date(next));
        int nextYear = calendar.get(Calendar.YEAR);
        int nextMonthYear = calendar.get(Calendar.MONTH);
        int nextDay = calendar.get(Calendar.DAY_OF_MONTH);

        return currentYear == nextYear && currentMonthYear == nextMonthYear && currentDay == nextDay;
    }

    private String getDay(int position) {

        Calendar calendar = Calendar.getInstance();
        long current = mRecordList.get(position).getDatetime() * 1000l;
        calendar.setTime(new Date(current));
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Pads to two digits, e.g. day 7 becomes "07" and day 15 stays "15".
        return currentDay < 10 ? "0" + currentDay : String.valueOf(currentDay);
    }

    private String getYearMonth(int position) {

        Calendar calendar = Calendar.getInstance();
        long current = mRecordList.get(position).getDatetime() * 1000l;
        calendar.setTime(new Date(current));
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        int currentMonthYear = calendar.get(Calendar.MONTH) + 1;

        String sYear = String.valueOf(currentYear);
        // Drops the first two characters, so a four-digit year keeps only its last two digits.
        sYear = sYear.substring(2);

        return mContext.getString(R.string.record_item_year_month, sYear, currentMonthYear);
    }

    /**
     * Base holder for all four layouts; each layout must contain tv_icon, tv_type, tv_time and
     * tv_money, and tv_icon is given the typeface from IconFontTypeFace.
     */
    class CommonViewHolder extends RecyclerView.ViewHolder {

        TextView tvType;
        TextView tvTime;
        TextView tvMoney;

        public CommonViewHolder(View itemView) {
            super(itemView);

            Typeface icon = IconFontTypeFace.getTypeface();
            TextView tvIcon = itemView.findViewById(R.id.tv_icon);
            tvIcon.setTypeface(icon);
            tvType = itemView.findViewById(R.id.tv_type);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }

    class RecordDayViewHolder extends CommonViewHolder {

        TextView tvDay;
        TextView tvYearMonth;

        /**
         * Day layouts must also contain tv_day and tv_year_month.
         */
        public RecordDayViewHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_day);
            tvYearMonth = itemView.findViewById(R.id.tv_year_month);
        }
    }

    class RecordNormalViewHolder extends CommonViewHolder {

        /**
         * Normal layouts need only the shared views.
         */
        public RecordNormalViewHolder(View itemView) {
            super(itemView);
        }
    }
}
