/*
 * Reads two switches from a form's options. String.valueOf makes both Boolean true and the string
 * "true" count as on, while a missing key yields "null" and counts as off.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.bo.model.DataObjectModel;

import java.util.Map;

public final class FormValidateUtil {

	public static boolean isOpenConflict(Map<String, Object> formOptions) {
		return "true".equals(String.valueOf(formOptions.get("conflict")));
	}

	public static boolean isOpenFormValidate(DataObjectModel dataObject) {
		return "true".equals(String.valueOf(dataObject.getFormOptions().get("validate")));
	}
}
