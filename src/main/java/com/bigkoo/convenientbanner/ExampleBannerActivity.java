/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.bigkoo.convenientbanner;

public class ExampleBannerActivity {

}
