/*
 * Serializable holder for a single id_token string.
 */
package com.talvoro.nxlearn.databean;

import java.io.Serializable;

public class NxToken implements Serializable{
    public String id_token;
}
