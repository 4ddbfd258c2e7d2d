/*
 * Declares an empty abstract class that adds no fields, methods or behavior.
 */
package com.tencent.dateicon;

public abstract class IconEmptyBase {
}
