/*
 * Category middle screen using the inherited sticky header and top-button behavior unchanged.
 */
package net.mivonor.styledo.glb.category;

public class CategoryMiddleActivity extends CategoryBaseActivity {
}
