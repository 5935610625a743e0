/*
 * Feeds a ListView from a replaceable list of Deal objects, with two-line rows showing the title
 * above the voucher code. The host swaps data with setDeals, and getView reuses recycled rows.
 * While the preference "tooltip_order_deals_VOUCHER" is false, each bound voucher TextView goes to
 * the listener so the host can anchor a hint on it.
 */
package com.dalrinex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrinex.models.Deal;
import com.dalrinex.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists an order's deals, one row each with its title and voucher code.
 */
public class DealsAdapter extends BaseAdapter {

    /**
     * Receives the voucher view of a row while the voucher hint has not been marked as shown.
     */
    public interface DealsAdapterListener {
        void onUpdateTip(View anchorView);
    }

    private final Context context;
    private final DealsAdapterListener listener;
    /**
     * Starts empty, so getCount is 0 before setDeals. setDeals keeps the caller's list itself, so
     * later changes to it show only after another notifyDataSetChanged.
     */
    private List<Deal> deals = new ArrayList<>();

    public DealsAdapter(Context context, DealsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Pass a non-null list: getCount calls size() on it.
     */
    public void setDeals(List<Deal> deals) {
        this.deals = deals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deals.size();
    }

    @Override
    public Deal getItem(int position) {
        return deals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable across setDeals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, since every row shares the one layout.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView voucherText = row.findViewById(android.R.id.text2);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        voucherText.setText(getItem(position).getVoucherCode());
        // Checked for every bound row, so the listener can be called many times while the list
        // scrolls. This adapter only reads the flag and never writes it.
        if (!AppPreferences.getInstance(context).getBoolean("tooltip_order_deals_VOUCHER")) {
            listener.onUpdateTip(voucherText);
        }
        return row;
    }
}
