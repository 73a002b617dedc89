/*
 * Displays an image result card with a fixed header and opens the image file in an external viewer
 * when tapped. The card registers itself as its own click listener when it is inflated. A tap
 * builds a VIEW intent for the file at path with a generic image type and starts it from the
 * view's context.
 */
package com.qihoo.globalsearch.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

import java.io.File;

public class ImageCard extends RelativeLayout implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private TextView headerView;
    /**
     * File path opened on click; while it is null or empty, taps do nothing.
     */
    private String path;

    public ImageCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    	inflate(context, R.layout.image_card, this);
        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title);
        headerView = (TextView)findViewById(R.id.card_header);
        // The header label is a fixed string rather than a resource.
        headerView.setText("图片");
       setOnClickListener(this);
        
    }
    
   

    @Override
    public void onClick(View v) {

        if (!TextUtils.isEmpty(path)) {
        	Intent intent = new Intent(); 
    		File file = new File(path); 
			intent.setAction(android.content.Intent.ACTION_VIEW); 
			intent.setDataAndType(Uri.fromFile(file), "image/*"); 
			getContext().startActivity(intent);
        }

    }

  

}
