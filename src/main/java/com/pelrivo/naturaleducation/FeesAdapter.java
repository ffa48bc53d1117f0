/*
 * Fills a two-column list view: each row shows one entry from Details and the entry at the same
 * index in value. Both entries are rendered as HTML text, and row views are recycled through a
 * ViewHolder.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FeesAdapter extends BaseAdapter {
    Context context;
    /**
     * Details and value are parallel lists. The row count comes from Details, so value needs at
     * least as many entries, or value.get throws IndexOutOfBoundsException.
     */
    ArrayList<String> Details = new ArrayList();
    ArrayList<String> value=new ArrayList();
    LayoutInflater inflater;
    int count;
    public FeesAdapter(Context context, ArrayList<String> Details, ArrayList<String> value ,int count) {
        this.context = context;
        this.Details = Details;
        this.value = value;
        this.count =count;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes only from Details.size(); the count passed to the constructor is not
        // used here.
        return Details.size();
    }

    @Override
    public Object getItem(int i) {
        return Details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.fees_adapter, viewGroup, false);
            holder.Details = (TextView) view.findViewById(R.id.fees_adapter_details);
            holder.Value = (TextView) view.findViewById(R.id.fees_adapter_values);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindRow(i,holder);


        return view;
    }

    // Renders both columns as HTML
    private void bindRow( int i , ViewHolder holder ) {
        // API 24 and later need the flags overload; older versions only have the one-argument
        // Html.fromHtml. Both branches render the same two strings.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            holder.Details.setText( Html.fromHtml( Details.get( i ),Html.FROM_HTML_MODE_LEGACY ) );
            holder.Value.setText( Html.fromHtml( value.get( i ),Html.FROM_HTML_MODE_LEGACY ) );
        }
        else
        {
            holder.Details.setText( Html.fromHtml( Details.get( i ) ) );
            holder.Value.setText( Html.fromHtml( value.get( i ) ) );
        }
    }
}
