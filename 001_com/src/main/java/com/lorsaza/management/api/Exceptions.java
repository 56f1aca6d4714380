/*
 * Empty subclass of the common Exceptions class, exposing its inherited members under this
 * package.
 */
package com.lorsaza.management.api;

public class Exceptions extends com.lorsaza.management.common.Exceptions
{
   
}
