/*
 * Groups three reflected Field handles for name, value and type.
 */
package com.fenvetra.ee.util.memory;

import java.lang.reflect.Field;

class ReflectedFields {
   Field nameField;
   Field valueField;
   Field typeField;
}
