/*
 * An empty final class, declaring no fields or methods.
 */
package app.data.bean;

final public class ApiConstants {
}
