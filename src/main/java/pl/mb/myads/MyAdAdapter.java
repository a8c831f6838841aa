/*
 * Supplies the rows of the ad list dialog straight from the MyAds singleton's list rather than
 * from ArrayAdapter's own storage, which stays empty. getCount and getView both read that shared
 * list, so row positions match list indexes. Each row shows the name, description and cached image
 * of one ad.
 */
package pl.mb.myads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.mb.calendar.R;

public class MyAdAdapter extends ArrayAdapter<MyAd> {

    private Context cnt;

    public MyAdAdapter(Context context, int resource) {
        super(context, resource);
        cnt = context;
    }

    @Override
    public int getCount() {
        // Overridden because the super constructor was given no items; without it the list would
        // show nothing.
        return MyAds.getInstance(cnt).lista.size();
    }

    /**
     * Caches the three child lookups so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView iv;
        public TextView tv;
        public TextView tv2;

        public ViewHolder(View v) {
            iv = v.findViewById(R.id.imageView5);
            tv = v.findViewById(R.id.textView14);
            tv2 = v.findViewById(R.id.textView15);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is attached only when a row is inflated; recycled views already carry it in
        // their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(cnt);
            convertView = inflater.inflate(R.layout.ads_dialog_list_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MyAd ad = MyAds.getInstance(cnt).lista.get(position);
        holder.tv.setText(ad.name);
        holder.tv2.setText(ad.desc);
        holder.iv.setImageDrawable(ad.getDrawable(cnt));
        return convertView;
    }
}
