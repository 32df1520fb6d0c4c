/*
 * Shows a titled screen with a back button and a grid of nine identical icon-and-label cells.
 * onCreate inflates the layout, attaches listeners that finish the activity or open a web page,
 * and binds per-cell maps to the grid through a SimpleAdapter.
 */
package com.seldara.bigant.ui;

import com.seldara.bigant.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BigAntOaManager extends Activity {
	
	// Layout View references
	private GridView itemGridView;
	private ImageButton mBackBtn;
	private TextView mTitleName;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bigant_oa_activity);
        
        // Get reference to GridView
        itemGridView = (GridView) findViewById(R.id.oa_gridview);
        mBackBtn = (ImageButton)findViewById(R.id.title_back_button);
		mTitleName = (TextView)findViewById(R.id.title_name);
		mTitleName.setText(R.string.oa_chinese);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(new BackButtonListener(BigAntOaManager.this));
		
		final ArrayList<HashMap<String, Object>> oaItems = new ArrayList<HashMap<String, Object>>();
		
		// The index runs from 1 to 9, so the grid holds nine cells labelled item1 through item9.
		for (int index = 1; index < 10; index++) {
			final HashMap<String, Object> oaItem = new HashMap<String, Object>();
			oaItem.put("oa_Item_Image", R.drawable.bigant_oa_icon);
			oaItem.put("oa_Item_Text", "item" + index);
			oaItems.add(oaItem);
		}
		
		// Keys and view ids pair by position: the image key fills oa_Item_Image and the text key
		// fills oa_Item_Text in each inflated cell.
		SimpleAdapter oaItemAdapter = new SimpleAdapter(this, oaItems, R.layout.bigant_oa_grid_item, 
				new String[]{"oa_Item_Image","oa_Item_Text"}, new int[]{R.id.oa_Item_Image,R.id.oa_Item_Text});

        itemGridView.setAdapter(oaItemAdapter);
        
        itemGridView.setOnItemClickListener(new GridItemClickListener(BigAntOaManager.this));
    }
}
