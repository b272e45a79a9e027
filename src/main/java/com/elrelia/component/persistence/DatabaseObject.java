/*
 * Holds a named stored row (name, id, default flag) and turns arrays of them into display strings
 * for a list adapter whose rows carry a delete button. The adapter shows the strings, while its
 * parallel info array gives, by the same position, the id passed to Database.deleteXMP and the
 * flag that hides the button, so both arrays must line up.
 */
package com.elrelia.component.persistence;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tssystems.photomate3.R;

public class DatabaseObject {

	public String name;
	public int id;
	public boolean isDefault;

	public DatabaseObject(String replaceName, int replaceId, int replaceDefault) {
		name=replaceName;
		id=replaceId;
		// Only the value 1 marks a default row; 0 or any other number counts as not default.
		isDefault=replaceDefault==1;
	}

	/**
	 * Returns the names in array order with plus appended last, e.g. two rows "a", "b" and plus
	 * "New" give {"a","b","New"}; a null plus adds no slot, and a null array yields just {plus}.
	 */
	public static String[] convertListToString(DatabaseObject[] dbo,String plus){
		if(dbo==null){
			return new String[]{plus};
		}
		String[] all=new String[dbo.length+(plus==null?0:1)];
		if(plus!=null){
			all[dbo.length]=plus;
		}
		int index=0;
		for(DatabaseObject db:dbo){
			all[index++]=db.name;
		}
		return all;
	}

	public static class Adapter extends ArrayAdapter<String> {

		DatabaseObject[] info;
		private Runnable onDelete;

		public Adapter(Context context, int resource, int textViewResourceId,
				String[] objects, DatabaseObject[] replInfo) {
			super(context, resource, textViewResourceId, objects);
			info=replInfo;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			try {
				v.setVisibility(View.VISIBLE);
				View delete = v.findViewById(R.id.presetDelete);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new Database(getContext()).deleteXMP(info[position].id);
						if(onDelete!=null)
							onDelete.run();
					}
				});
				// Default rows keep their space but hide the button, so they cannot be deleted
				// from the list.
				delete.setVisibility(info[position].isDefault?View.INVISIBLE:View.VISIBLE);
			} catch (Throwable e) {
			}
			return v;
		}

		public void setOnDelete(Runnable runnable) {
			onDelete=runnable;
		}
	}

}
