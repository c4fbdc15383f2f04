/*
 * Content type function that gives null for every item.
 */
package com.solterix.user.ui.admin

internal val BrandingThemeNullContentType : (Any?) -> Nothing? = {
  null
}
