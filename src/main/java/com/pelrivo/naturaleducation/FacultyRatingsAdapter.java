/*
 * Binds a list of FacultyRatingsModel rows to a list view, showing each faculty member's
 * capitalised name and photo. The photo is a gender icon when the image file is the default one;
 * otherwise it is loaded from its URL. Tapping a row opens FacultyRatingsActivity with that row's
 * details packed into a six-element string array.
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

public class FacultyRatingsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The initial empty list is replaced in the constructor by the caller's list, so the adapter
     * and FacultyRatingsFragment hold the same list object.
     */
    private ArrayList<FacultyRatingsModel> facultyRatingsModelArrayList=new ArrayList<>();
    private LayoutInflater inflater;

    public FacultyRatingsAdapter(Context context, ArrayList<FacultyRatingsModel> facultyRatingsModelArrayList) {
        this.context = context;
        this.facultyRatingsModelArrayList = facultyRatingsModelArrayList;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return facultyRatingsModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return facultyRatingsModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder=null;
        // Only newly inflated rows look up their views. Recycled rows reuse the ViewHolder stored
        // in the view's tag.
        if (view==null){
            view=inflater.inflate(R.layout.faculty_rating_adapter,viewGroup,false);
            holder=new ViewHolder();
            holder.facultyView =(RelativeLayout) view.findViewById(R.id.faculty_rating_adapter_layout);
            holder.facultyImage =(CircleViewImage) view.findViewById(R.id.faculty_rating_adapter_facultyImage);
            holder.facultyName =(TextView) view.findViewById(R.id.faculty_rating_adapter_facultyName);
            view.setTag(holder);
        }
        else
        {
            holder= (ViewHolder) view.getTag();
        }
        final FacultyRatingsModel model = facultyRatingsModelArrayList.get(i);
        // The order here, [id, name, gender, email, mobile, image], is the index layout
        // FacultyRatingsActivity reads back. The name goes in already capitalised.
        final String[] facultyDetails={model.facultyId,EveryFirstLetterCapital(model.facultyName),model.facultyGender,
                model.facultyEmail,model.facultyMobile,model.facultyImage};

        holder.facultyName.setText( EveryFirstLetterCapital( model.facultyName ) );
        // file name part of the image URL
        String imageName = model.facultyImage;
        // A "-" image, which FacultyRatingsFragment stores when none is given, has no '/', so it
        // stays "-". It does not match the default name and is passed to Picasso as-is.
        imageName = imageName.substring(imageName.lastIndexOf('/') + 1);
        if (imageName.equals("faculty_default.png"))
        {
            if (model.facultyGender.equals("m"))
            {
                Picasso.with(context).load(R.mipmap.ic_male)
                        .error(R.mipmap.ic_male)
                        .into( holder.facultyImage);
            }
            else
            {
                Picasso.with(context).load(R.mipmap.ic_female)
                        .error(R.mipmap.ic_female)
                        .into( holder.facultyImage);
            }

        }
        else
        {
            Picasso.with(context).load( model.facultyImage)
                    .placeholder(R.mipmap.ic_male)
                    .error(R.mipmap.ic_male)
                    .into( holder.facultyImage);
        }


        // The listener is set again on every bind, so a recycled row always opens the details of
        // the row it now shows, not the row it was first built for.
        holder.facultyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,FacultyRatingsActivity.class);
                intent.putExtra("facultyDetails",facultyDetails);
                context.startActivity(intent);

            }
        });
        return view;
    }

    // Lower-cases the text and upper-cases the first letter after each whitespace
    public String EveryFirstLetterCapital(String string)
    {
        string = string.toLowerCase();
        char[] array = string.toCharArray();
        // Starts true, so the first letter of the string is capitalised even without a space
        // before it.
        boolean foundSpace = true;
        for(int i = 0; i < array.length; i++)
        {
            // Only a letter clears the flag; digits and punctuation leave it set. For example, "x
            // 1st" becomes "X 1St", and "AB  CD" becomes "Ab  Cd".
            if(foundSpace && Character.isLetter( array[i]))
            {
                array[i] = Character.toUpperCase(array[i]);
                foundSpace = false;
            }
            else if(Character.isWhitespace(array[i]))
            {
                foundSpace = true;
            }

        }
        // The string is rebuilt from the edited char array; the length never changes.
        return String.valueOf(array);
    }

}
