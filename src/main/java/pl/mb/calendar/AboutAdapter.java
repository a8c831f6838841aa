/*
 * Shows a list of AboutItem rows in a RecyclerView and passes row taps to a single listener. The
 * list, icon tint and listener are static and shared by all instances. Constructing an adapter
 * replaces the list and the listener, and the click handler in ViewHolder reads both at the moment
 * of the tap. Each row shows a title, a second text taken from a String or a resource id, and an
 * optional tinted icon.
 */
package pl.mb.calendar;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {
    static ArrayList<AboutItem> lista;
    public static int color;

    public AboutAdapter(AboutListener c){
        // The list is static, so each new adapter starts from an empty list and replaces the rows
        // of any earlier adapter.
        lista=new ArrayList<AboutItem>();
        listener=c;
    }

    static AboutAdapter.AboutListener listener;

    public void add(AboutItem s){ lista.add(s); }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.about_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AboutItem a=lista.get(position);
        holder.tv1.setText(a.txt1);
        // An item built with a String shows that String; otherwise the second text comes from the
        // resource id.
        if(a.txt!=null)
            holder.tv2.setText(a.txt);
        else
            holder.tv2.setText(a.txt2);
        // An image id of 0 means no icon. INVISIBLE rather than GONE keeps the icon's space, so
        // the texts line up with the rows that have one.
        if(a.img==0) {
            holder.iv.setVisibility(View.INVISIBLE);
        } else {
            // MULTIPLY tints the icon with the static color set by the activity before binding.
            holder.iv.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            holder.iv.setVisibility(View.VISIBLE);
            holder.iv.setImageResource(a.img);
        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public static interface AboutListener {
        public void OnAboutClick(AboutItem about);
    }

    public static class AboutItem {
        int id;
        int img;
        int txt1;
        int txt2;
        String txt;

        public AboutItem(int id, int img, int txt1, int txt2) {
            this.id=id;
            this.img=img;
            this.txt1=txt1;
            this.txt2=txt2;
        }

        public AboutItem(int id, int img, int txt1, String txt) {
            this.id=id;
            this.img=img;
            this.txt1=txt1;
            this.txt=txt;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv1;
        TextView tv2;

        public ViewHolder(View v) {
            super(v);
            iv=v.findViewById(R.id.iv1);
            tv1=v.findViewById(R.id.tv1);
            tv2=v.findViewById(R.id.tv2);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the item matches the row's current
                    // place in the list.
                    AboutItem item = lista.get(getAdapterPosition());
                    // The listener is null after the activity's onDestroy, and a tap is then
                    // ignored.
                    if(listener!=null)
                        listener.OnAboutClick(item);
                }
            });
        }
    }
}
