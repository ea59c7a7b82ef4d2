// Stand-in for PermissionGen (kr.co.namee.permissiongen) @PermissionSuccess: marks the method PermissionGen calls when the permissions of this request code are granted.
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionSuccess {
	int requestCode();
}
