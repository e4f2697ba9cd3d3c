/*
 * Binds a list of image paths to a RecyclerView and loads each path into a rounded thumbnail with
 * Glide. Each cell's size and corner radius are scaled from a 1080x1920 reference layout to the
 * screen size that Helper reports once, in the constructor, so every cell comes out the same size.
 */
package telmenix.music.videostatus.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import telmenix.music.videostatus.R;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> al;
    int width, height;

    public CreationAdapter(Context context, ArrayList<String> al) {
        this.context = context;
        this.al = al;
        // Screen size is read once here and kept, so later size changes do not reach this adapter.
        this.width = Helper.getWidth(context);
        this.height = Helper.getHeight(context);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The cell takes 480/1080 of the screen width and 828/1920 of its height. On a 720x1280
        // screen that gives 320 by 552. The code multiplies before it divides so the integer
        // fraction is not truncated to zero.
        holder.lmain.getLayoutParams().width = width * 480 / 1080;
        holder.lmain.getLayoutParams().height = height * 828 / 1920;

        // Radius 12 on the 1080-wide reference becomes 720*12/1080 = 8 px on a 720-wide screen.
        float radius = getWidth(12);
        holder.iv.setCornerRadius(radius);

        String path = al.get(position);
        // Glide loads off the main thread and replaces any earlier load on this view, so a
        // recycled cell ends up showing its new item.
        Glide.with(context).load(path).into(holder.iv);
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lmain;
        RoundedImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            lmain = itemView.findViewById(R.id.linearvideolist);
            iv = itemView.findViewById(R.id.ivthumb);
        }
    }

    /**
     * Scales a length from the 1080-wide reference to this screen's width, in integer pixels.
     */
    public int getWidth(int w) {
        return width * w / 1080;
    }

    public int getHeight(int h) {
        return height * h / 1920;
    }
}
