/*
 * Declares an empty public class alongside the open-project wizard controllers.
 */
package org.pritara.openProjectPath;

public class openProjectPath {
}
