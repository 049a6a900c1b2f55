package com.myapplication.acc_viewer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.models.ItemClickListener;
import com.myapplication.acc_viewer.models.Model;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Shows the settings rows of AccountSettings. A tap on a row opens the screen at the same position
 * of screens, passing the row's title, description and image (PNG bytes) as the extras iTitle,
 * iDesc and iImage that every one of those screens reads.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

    /**
     * One screen per row, in the order AccountSettings.getMyList adds the rows.
     */
    private static final Class<?>[] screens = {
            SettingsStellarAccount.class,
            SettingsTransactions.class,
            SettingsPinCode.class,
            SettingsStellarContacts.class,
            VersionCheck.class,
            Contact.class,
            Donate.class
    };

    Context c;
    ArrayList<Model> models;
    Activity activity;

    public MyAdapter(Context c, ArrayList<Model> models, Activity activity) {
        this.c = c;
        this.models = models;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.mTitle.setText(models.get(position).getTitle());
        holder.mDes.setText(models.get(position).getDescription());
        holder.mImageView.setImageResource(models.get(position).getImg());

        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Model m = models.get(position);

                Intent intent = new Intent(c, screens[position]);
                intent.putExtra("iTitle", m.getTitle());
                intent.putExtra("iDesc", m.getDescription());
                intent.putExtra("iImage", imageBytes(m.getImg()));
                c.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * The row's bitmap drawable as PNG bytes, which the opened screen turns back into a Bitmap with
     * BitmapFactory.decodeByteArray.
     */
    private byte[] imageBytes(int drawableId) {
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(c, drawableId)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Holds the views of one row and passes a tap on the row to its ItemClickListener.
     */
    public static class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImageView;
        TextView mTitle, mDes;
        ItemClickListener itemClickListener;

        MyHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.settingsRowImage);
            mTitle = itemView.findViewById(R.id.settingsRowTitle);
            mDes = itemView.findViewById(R.id.settingsRowDescription);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClickListener(v, getAdapterPosition());
            }
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }
}
