/*
 * Binds FacultyDetailsModel rows to list items that show a circular photo and a capitalized name,
 * reusing inflated views through a holder kept in each view's tag. Each bind also attaches a click
 * listener that opens FacultyDetailsView with the row packed into a string array, so the detail
 * screen depends on that array's order.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelrivo.naturaleducation.utils.CircleViewImage;

import java.util.ArrayList;

public class FacultyDetailsAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<FacultyDetailsModel> facultyDetailsModelArrayList = new ArrayList<>();
    private LayoutInflater inflater;

    public FacultyDetailsAdapter(Context context, ArrayList<FacultyDetailsModel> facultyDetailsModelArrayList) {
        this.context = context;
        // Keeps the caller's list itself, and getCount and getView read it live.
        this.facultyDetailsModelArrayList = facultyDetailsModelArrayList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return facultyDetailsModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return facultyDetailsModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a row if the list changes.
        return position;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        // A recycled view already carries its holder as its tag, so inflation and view lookups
        // happen only for new views.
        if (view == null) {
            view = inflater.inflate(R.layout.faculty_details_adapter, parent, false);
            holder = new ViewHolder();
            holder.facultyView = (RelativeLayout) view.findViewById(R.id.faculty_details_adapter_layout);
            holder.facultyImage = (CircleViewImage) view.findViewById(R.id.faculty_details_adapter_facultyImage);
            holder.facultyName = (TextView) view.findViewById(R.id.faculty_details_adapter_facultyName);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FacultyDetailsModel facultyDetailsModel = facultyDetailsModelArrayList.get(position);

        // FacultyDetailsView reads index 0 as the capitalized name, 1 as gender, 3 as the image
        // path and 4 as the description.
        final String [] facultyDetails = {
                EveryFirstLetterCapital(facultyDetailsModel.facultyName),
                facultyDetailsModel.facultyGender,
                facultyDetailsModel.facultyImageName,
                facultyDetailsModel.facultyImagePath,
                facultyDetailsModel.facultyDescription,
                null
        };
        holder.facultyName.setText(EveryFirstLetterCapital(facultyDetailsModel.facultyName));

        // File name after the last '/' of the image path
        String path = facultyDetailsModel.facultyImagePath.substring(facultyDetailsModel.facultyImagePath.lastIndexOf('/') + 1);
        // The default file name means the row has no photo: gender "m" shows the male icon and any
        // other value the female one. For example, "x/uploads/faculty_default.png" trims to that
        // name, while a path with no '/' is compared whole because lastIndexOf gives -1 and the
        // substring starts at 0.
        if (path.equals("faculty_default.png")) {
            if (facultyDetailsModel.facultyGender.equals("m")) {
                Picasso.with(context).load(R.mipmap.ic_male).error(R.mipmap.ic_male).into(holder.facultyImage);
            } else {
                Picasso.with(context).load(R.mipmap.ic_female).error(R.mipmap.ic_female).into(holder.facultyImage);
            }
        } else {
            // Real photos load from the full path, with the male icon shown while loading and on
            // failure.
            Picasso.with(context).load(facultyDetailsModel.facultyImagePath).placeholder(R.mipmap.ic_male).error(R.mipmap.ic_male).into(holder.facultyImage);
        }
        // Set again on every bind, so a recycled row's listener is replaced and opens the row now
        // shown.
        holder.facultyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FacultyDetailsView.class);
                intent.putExtra("facultyDetails",facultyDetails);
                context.startActivity(intent);
            }
        });
        return view;
    }
    /**
     * Lowercases the text, then uppercases the first letter at the start or after any whitespace.
     * Non-letters leave the flag unset, so the next letter is the one raised. Example: "dR. aNNA
     * o'NEIL" becomes "Dr. Anna O'neil", and "2nd year" becomes "2Nd Year".
     */
    public String EveryFirstLetterCapital(String str)
    {
        char [] arr = str.toLowerCase().toCharArray();
        boolean found = false;

        for (int i = 0; i < arr.length; i++) {
            if (!found && Character.isLetter(arr[i])) {
                arr[i] = Character.toUpperCase(arr[i]);
                found = true;

            } else if (Character.isWhitespace(arr[i])) {
                found = false;
            }

        }
        return (new String(arr));
    }
}
