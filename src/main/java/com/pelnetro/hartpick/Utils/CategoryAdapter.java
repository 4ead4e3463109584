/*
 * Binds category tiles, each an image and a name, from a list. Tapping a tile opens
 * CategoryActivity for that category and for the city saved in preferences. Each view holder keeps
 * the adapter's list and context so it can handle its own clicks.
 */
package com.pelnetro.hartpick.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetro.hartpick.CategoryActivity;
import com.pelnetro.hartpick.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.RecyclerViewHolder> {
    private ArrayList<Category> arrayList = new ArrayList<>();
    public static final String MY_PREFS_NAME = "N/A";
    Context context;

    public CategoryAdapter(Context context, ArrayList<Category> arrayList) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // here.
        this.arrayList = arrayList;
        this.context=context;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category, parent, false);
        // The holder gets the same list, so a click can look its category up by position.
        return new RecyclerViewHolder(v, context, arrayList);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Category category = arrayList.get(position);
        holder.mImage.setImageResource(category.getImg_res());
        holder.mText.setText(category.getName());
    }

    @Override
    public int getItemCount() {
        return 9;
    }


    public static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ArrayList<Category> arrayList = new ArrayList<>();
        private ImageView mImage;
        private TextView mText;
        Context context;

        public RecyclerViewHolder(View itemView, Context context, ArrayList<Category> arrayList) {
            super(itemView);
            this.arrayList = arrayList;
            this.context = context;
            // The holder itself handles taps anywhere on the row.
            itemView.setOnClickListener(this);
            mImage = (ImageView) itemView.findViewById(R.id.CategoryImage);
            mText = (TextView) itemView.findViewById(R.id.CategoryName);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Category category = arrayList.get(position);



            // The city is read at tap time, so a change made since binding is picked up; "N/A"
            // when none is saved.
            SharedPreferences prefs = context.getSharedPreferences("CurrentCity", Context.MODE_PRIVATE);
            String city = prefs.getString("city", "N/A");

            Intent intent = new Intent(context, CategoryActivity.class);
            // CategoryActivity receives the category name and the city as extras.
            intent.putExtra("name", category.getName());
            intent.putExtra("city", city);
            context.startActivity(intent);
        }
    }
}
