package com.jidesoft.combobox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

// Stand-in for JIDE's commercial class com.jidesoft.combobox.DateComboBox: a date field, here a
// JSpinner over a SpinnerDateModel in the locale's medium date format. It starts at now.
public class DateComboBox extends JSpinner {
	public DateComboBox() {
		super(new SpinnerDateModel());
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "yyyy-MM-dd";
		setEditor(new JSpinner.DateEditor(this, pattern));
	}

	public Date getDate() {
		return (Date) getValue();
	}

	/**
	 * A null date is ignored.
	 */
	public void setDate(Date date) {
		if (date != null)
			setValue(date);
	}
}
