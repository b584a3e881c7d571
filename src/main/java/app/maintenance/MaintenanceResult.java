/*
 * Each field stays null when the reply lacks it, unlike the other results, whose result string
 * defaults to empty.
 */
package app.maintenance;

import app.api.ApiResponse;

public class MaintenanceResult implements ApiResponse
{
    public String result;
    public String title;
    public String message;
}
