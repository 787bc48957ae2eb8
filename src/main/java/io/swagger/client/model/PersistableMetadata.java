package io.swagger.client.model;

/**
 * Model mapped to JSON by Gson: how a stored datastock is persisted. No member is read here.
 */
public class PersistableMetadata {
}
