/*
 * Shows a list of rows, each with a title, summary and image, and each bound to a Runnable.
 * Tapping a row runs its runnable and then dismisses the dialog. The cancel button dismisses and
 * sets a flag. Builder collects rows into two parallel lists: a map per row for display, and the
 * runnable at the same index. RunnableListAdapter receives both lists, and getItem(position) is
 * read back as that row's Runnable. Builder holds its Context weakly, so adding rows after the
 * context is collected silently does nothing, and building returns null.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.cache.adapters.RunnableListAdapter;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.util.Validate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SCChoiceDialog extends Dialog {
	private ListView _list;
	private boolean _cancelClicked = false;
	private final Set<Integer> _itemMask = new TreeSet<Integer>();
	private Button _buttonCancel;
	private ViewGroup _sectionButton;

	public static class Builder {
		/**
		 * Each map has the keys "title", "summary" and "image". Index i here must match index i in
		 * _runnables, which is why every addItem appends to both lists together.
		 */
		private final ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
		private final List<Runnable> _runnables = new ArrayList<Runnable>();
		/**
		 * The builder does not keep the Context alive. Every addItem and build re-reads the
		 * context and stops if it is gone.
		 */
		private final WeakReference<Context> _context;
		private final int _lineLayout;

		public Builder(Context context) {
			this(context, R.layout.sc_std_two_line_row);
		}

		public Builder(Context context, int lineLayout) {
			Validate.notNull(context, "Context must not be null!");
			_context = new WeakReference<Context>(context);
			_lineLayout = lineLayout;
		}

		public Builder addItem(SCDialogItem item) {
			return addItem(item.title, item.summary, item.image, item.runnable);
		}

		public Builder addItem(int title, int summary, int image,
				Runnable runnable) {
			final Context context = _context.get();
			// Once the context is gone, addItem skips the row but still returns the builder, so
			// chained calls continue without error.
			if (context == null)
				return this;

			HashMap<String, Object> data = new HashMap<String, Object>();
			// A resource id of 0 means "no text" and is stored as null, because resolving it would
			// throw Resources.NotFoundException. For example, summary 0 gives a row with only a
			// title.
			data.put("title", title != 0 ? context.getString(title) : null);
			data.put("summary", summary != 0 ? context.getString(summary)
					: null);
			// In the int overloads "image" holds an Integer resource id, and in the Drawable
			// overloads it holds a Drawable, so one list can mix both kinds of value.
			data.put("image", image);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}

		public Builder addItem(String title, String summary, int image,
				Runnable runnable) {
			// The String overloads do not need the context, but they still check it, so every
			// overload stops adding rows once it is gone.
			final Context context = _context.get();
			if (context == null)
				return this;

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", title);
			data.put("summary", summary);
			data.put("image", image);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}

		public Builder addItem(int title, int summary, Drawable image,
				Runnable runnable) {
			final Context context = _context.get();
			if (context == null)
				return this;

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", title != 0 ? context.getString(title) : null);
			data.put("summary", summary != 0 ? context.getString(summary)
					: null);
			data.put("image", image);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}

		public Builder addItem(String title, String summary, Drawable image,
				Runnable runnable) {
			final Context context = _context.get();
			if (context == null)
				return this;

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", title);
			data.put("summary", summary);
			data.put("image", image);
			_listData.add(data);
			_runnables.add(runnable);
			return this;
		}

		/**
		 * A null array throws NullPointerException. Each entry goes through the same addItem path
		 * as a single add.
		 */
		public Builder addItems(SCDialogItem[] items) {
			for (SCDialogItem item : items) {
				addItem(item.title, item.summary, item.image, item.runnable);
			}
			return this;
		}

		/**
		 * Puts the collected rows into an existing ListView instead of a dialog. A click runs the
		 * row's runnable, and nothing is dismissed afterwards.
		 */
		public void bindList(final Context context,
				final ListView list, int lineLayout) {
			list.setAdapter(new RunnableListAdapter(context, lineLayout, _listData,
					_runnables));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RunnableListAdapter adapter = (RunnableListAdapter) list.getAdapter(); 
					Runnable runnable = (Runnable) adapter.getItem(position);
					// A row added with a null runnable is shown but does nothing when tapped.
					if(runnable != null)
						runnable.run();
				}
			});

		}

		public void bindList(final Context context, final ListView list) {
			bindList(context, list, R.layout.sc_std_two_line_row);
		}

		public SCChoiceDialog build() {
			return build(null);
		}

		/**
		 * A null or empty title selects the titleless layout, and any other title selects the
		 * titled one. This returns null when the context has been collected, so callers must check
		 * before show().
		 */
		public SCChoiceDialog build(String title) {

			final Context context = _context.get();
			if (context == null)
				return null;

			return new SCChoiceDialog(context, title, _lineLayout, _listData, _runnables);
		}

	}

	public SCChoiceDialog(Context context, String title,
			ArrayList<HashMap<String, Object>> data, List<Runnable> runnables) {
		this(context, title, R.layout.sc_std_two_line_row, data, runnables);
	}

	public SCChoiceDialog(Context context, String title, int lineLayout,
			ArrayList<HashMap<String, Object>> data, List<Runnable> runnables) {
		super(context, R.style.AppThemeDialog);
		// requestFeature must come before setContentView or Android throws, which is why this
		// branch sets the window features first.
		if (StringUtil2.isEmpty(title)) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// The window background is made transparent, so only what the sc_dialog_choice layout
			// draws is visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			this.setContentView(R.layout.sc_dialog_choice);
		} else {
			this.setTitle(title);
			this.setContentView(R.layout.sc_dialog_choice_with_title);
		}

		this.setCancelable(true);

		
		// Views can be looked up only after setContentView. initList must follow initChildren
		// because it needs _list. Both layouts must contain the cancel button and list ids, or
		// initActionListeners throws NullPointerException.
		initChildren();
		initList(lineLayout, data, runnables);
	}

	private void initChildren() {
		_buttonCancel = (Button) this.findViewById(R.id.view_dialog_choice_button_cancel);
		_sectionButton = (ViewGroup) this.findViewById(R.id.view_dialog_choice_section_button);
		_list = (ListView) this.findViewById(R.id.view_dialog_choice_list);
		initActionListeners();
	}

	private void initActionListeners() {
		_buttonCancel.setOnClickListener(new OnButtonCancelClickListener());
		_list.setOnItemClickListener(new OnChoiceClickedListener());
	}

	private void initList(int lineLayout, ArrayList<HashMap<String, Object>> data, List<Runnable> r) {
		if (_list == null)
			return;

		RunnableListAdapter adapter = new RunnableListAdapter(this.getContext(), lineLayout, data, r);
		_list.setAdapter(adapter);
	}

	public boolean isCancelClicked() {
		return _cancelClicked;
	}

	protected void onCancelClicked() {
		// The flag is set before dismiss, so dismiss listeners that call isCancelClicked see true.
		// Closing with back or by touching outside does not go through here, so it leaves the flag
		// false.
		_cancelClicked = true;
		dismiss();
	}

	@Override
	public void show() {
		// The flag is reset on every show, so a dialog shown again does not report a cancel from
		// its previous showing.
		_cancelClicked = false;
		super.show();
	}
	
	public void showButtonSection(boolean show) {
		if(show) {
			_sectionButton.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the button area from layout, so the list can take its space. INVISIBLE
			// would keep the gap.
			_sectionButton.setVisibility(View.GONE);
		}
	}
	private class OnChoiceClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v,
				int position, long id) {
			final RunnableListAdapter adapter = (RunnableListAdapter) _list.getAdapter();
			final Runnable r = (Runnable) adapter.getItem(position);
			// The runnable runs synchronously before dismiss. If it throws, dismiss is not
			// reached. A row with a null runnable still dismisses.
			if (r != null)
				r.run();
			dismiss();
		}

	}

	private class OnButtonCancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The click is routed through onCancelClicked, so a subclass that overrides it sees
			// cancel-button clicks.
			onCancelClicked();
		}

	}
}
