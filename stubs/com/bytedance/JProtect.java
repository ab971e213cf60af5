// Stand-in for the code protector's annotation (outside code, not served by a registry):
// it marks a class whose strings the protector hides. It does nothing here.
package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface JProtect {
}
