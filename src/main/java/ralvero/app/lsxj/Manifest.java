/*
 * Holds the app's custom permission name as a string constant.
 */
package ralvero.app.lsxj;

public final class Manifest {
    public static final class permission {
        public static final String lsxj="getui.permission.GetuiService.ralvero.app.lsxj";
    }
}
