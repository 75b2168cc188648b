/*
 * Declares an attachment type with no fields or methods of its own.
 */
package com.taltevo.rest.yellowPage;

public class ServiceAllianceAttachmentDTO {
}
