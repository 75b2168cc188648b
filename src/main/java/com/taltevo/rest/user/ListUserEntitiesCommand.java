package com.taltevo.rest.user;

/**
 * Lists the signed-in user's families, enterprises and organizations; the session names the user.
 */
public class ListUserEntitiesCommand {
}
