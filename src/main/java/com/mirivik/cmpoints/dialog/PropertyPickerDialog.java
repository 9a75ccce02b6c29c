/*
 * Bottom sheet for choosing one product variant, a specification and style pair, from the
 * product's property list. The constructor builds one radio button per distinct specification and
 * per distinct style. Checking a specification enables only the styles paired with it and, when
 * needed, checks one. The style listener then resolves the pair to a property bean, shows its
 * points and label, and stores it for getSelectedProperty. The caller supplies the confirm
 * button's listener and reads the selection back.
 */
package com.mirivik.cmpoints.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.util.DebugLog;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductDetailEntity;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class PropertyPickerDialog extends Dialog {

	private ProductDetailEntity product;
	private TextView pointsText;
	private TextView propertyText;
	private RadioGroup specificationGroup;
	private RadioGroup styleGroup;
	private ImageView backView;
	private ImageView picView;

	private Button confirmButton;

	/**
	 * Works after construction, since bindViews has already found the button; a new listener
	 * replaces any earlier one.
	 */
	public void setOnConfirmClickListener(View.OnClickListener listener) {
		if (confirmButton != null) {
			confirmButton.setOnClickListener(listener);
		}
	}

	public PropertyPickerDialog(Context context, ProductDetailEntity product) {
		super(context);
		this.product = product;
		// Order matters: setupWindow sets the content view that bindViews searches, and
		// populateViews needs the bound views.
		setupWindow();
		bindViews();
		populateViews();
	}

	private void setupWindow() {
		setContentView(R.layout.dialog_detail);

		WindowManager wm = getWindow().getWindowManager();
		Point p = new Point();
		Display d = wm.getDefaultDisplay();
		d.getSize(p);

		// The window spans the full display width and, below, sits at the bottom.
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.width = p.x;
		getWindow().setAttributes(param);

		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
	}

	private void bindViews() {
		pointsText = (TextView) findViewById(R.id.detail_dlg_tv_points);
		propertyText = (TextView) findViewById(R.id.detail_dlg_tv_property);
		specificationGroup = (RadioGroup) findViewById(R.id.detail_dlg_rg_specification);
		styleGroup = (RadioGroup) findViewById(R.id.detail_dlg_rg_style);
		backView = (ImageView) findViewById(R.id.detail_dlg_iv_back);
		picView = (ImageView) findViewById(R.id.detail_dlg_iv_pic);
		confirmButton = (Button) findViewById(R.id.detail_dlg_tv_confirm);
	}

	private void populateViews() {
		// product.pics and product.property must each hold at least one entry, since the first
		// picture and the first specification button are read here.
		ImageLoader.loadImage(getContext(), product.pics.get(0), picView);
		buildPropertyOptions();
		// Checking the first specification runs its listener, which picks a style and so sets the
		// first selection.
		RadioButton button = (RadioButton) specificationGroup.getChildAt(0);
		button.setChecked(true);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Stays null until a checked specification and style match a property.
	 */
	private ProductDetailEntity.PropertyBean selectedProperty;

	private String selectedSpecification;

	private String selectedStyle;

	public ProductDetailEntity.PropertyBean getSelectedProperty() {
		return selectedProperty;
	}

	/**
	 * LinkedHashSet drops repeats and keeps first-seen order: properties (A, red), (A, blue), (B,
	 * red) give specifications A, B and styles red, blue.
	 */
	private void buildPropertyOptions() {
		LinkedHashSet<String> specifications = new LinkedHashSet<>();
		LinkedHashSet<String> styles = new LinkedHashSet<>();
		for (int i = 0; i < product.property.size(); i++) {
			ProductDetailEntity.PropertyBean bean = product.property.get(i);
			specifications.add(bean.specification);
			styles.add(bean.style);
		}
		Iterator<String> iterator = specifications.iterator();
		while (iterator.hasNext()) {
			// inflate with a root attaches the new row to the group and returns the group, so its
			// last child is the button just added.
			ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(
					R.layout.include_detail_property, specificationGroup);
			String specification = iterator.next();
			RadioButton radio = (RadioButton) group.getChildAt(group.getChildCount() - 1);
			radio.setText(specification);
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						String msg = buttonView.getText().toString();
						selectedSpecification = msg;
						// only styles that exist for this specification stay selectable
						for (int i = 0; i < styleGroup.getChildCount(); i++) {
							RadioButton button = (RadioButton) styleGroup.getChildAt(i);
							String style = button.getText().toString();
							ProductDetailEntity.PropertyBean bean = findProperty(
									msg, style);
							if (bean != null) {
								button.setEnabled(true);
							} else {
								button.setEnabled(false);
							}
						}
						// If no property matches this specification with the stored style, or no
						// style is chosen yet, the first enabled style is checked and its listener
						// records the selection; otherwise the match is shown here. In the
						// example, moving from (A, blue) to B disables blue and checks red.
						ProductDetailEntity.PropertyBean bean = findProperty(
								selectedSpecification, selectedStyle);
						if (bean == null) {
							for (int i = 0; i < styleGroup.getChildCount(); i++) {
								RadioButton button = (RadioButton) styleGroup
										.getChildAt(i);
								if (button.isEnabled()) {
									button.setChecked(true);
									// One checked style is enough; its own listener has already
									// updated the selection.
									return;
								}
							}
						} else {
							selectedProperty = bean;
							pointsText.setText("" + selectedProperty.points);
							// The label shows both values in curly quotes separated by a
							// full-width comma.
							propertyText
									.setText("“" + selectedSpecification + "”，“"
											+ selectedStyle + "”");
						}
					}
				}
			});
		}

		Iterator<String> styleIterator = styles.iterator();
		while (styleIterator.hasNext()) {
			ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(
					R.layout.include_detail_property, styleGroup);
			String style = styleIterator.next();
			RadioButton radio = (RadioButton) group.getChildAt(group.getChildCount() - 1);
			radio.setText(style);
			radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						String msg = buttonView.getText().toString();
						selectedStyle = msg;
						ProductDetailEntity.PropertyBean bean = findProperty(
								selectedSpecification, selectedStyle);
						// Without a match, the previous selection and texts stay as they were and
						// only a log line is written.
						if (bean != null) {
							selectedProperty = bean;
							pointsText.setText("" + selectedProperty.points);
							propertyText
									.setText("“" + selectedSpecification + "”，“"
											+ selectedStyle + "”");
						} else {
							DebugLog.log("BUG^^^^^^^^^^");
						}
					}
				}
			});
		}
	}

	/**
	 * Linear scan returning the first property whose specification and style both equal the
	 * arguments; null when either argument is null or empty or nothing matches.
	 */
	private ProductDetailEntity.PropertyBean findProperty(String specification,
			String style) {
		if (!TextUtils.isEmpty(specification) && !TextUtils.isEmpty(style)) {
			for (int i = 0; i < product.property.size(); i++) {
				ProductDetailEntity.PropertyBean bean = product.property.get(i);
				if (specification.equals(bean.specification)
						&& style.equals(bean.style)) {
					return bean;
				}
			}
		}
		return null;
	}
}
