/*
 * Two saved flags for the function dashboard, both false for new saves.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionDashboardData {
    public boolean has_announced_unlock = false;
    public boolean has_opened_function_dashboard = false;
}
