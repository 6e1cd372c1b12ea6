/*
 * Common Serializable parent for bean classes, with one fixed serial version.
 */
package com.welnetra.common.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
