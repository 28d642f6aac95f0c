/*
 * Stand-in for the com.android.pc injection framework (annotation read at run time by
 * com.android.pc.util.Handler_Inject / FastHttpHander). Written from its callers in this code.
 */
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Field of an inner "Views" class whose fields are filled with the views of the same id name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectAll {
}
