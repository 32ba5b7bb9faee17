package config;

/**
 * Options of a face API request; every request is built without any (null).
 */
public final class ApiOptions {
}
