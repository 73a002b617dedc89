/*
 * Tells whether a class can be loaded by its fully qualified name, logging a warning through
 * UacLog when it cannot.
 */
package unnamed;

/**
 * 反射用的常用工具类
 *
 */

public class ReflectUtil {

    /**
     * 检查指定的类路径是否存在
     * @param path 类的路径
     * @return boolean true代表存在,false代表不存在
     */
    public static boolean isClassPresent(String path) {
        try {
            // Class.forName also initializes the class. An error thrown by its static initializer
            // is caught by the Throwable branch and gives false.
            Class.forName(path);
            return true;
        } catch (ClassNotFoundException e) {
            UacLog.warn("ReflectUtil", "[Class:" + path + "] invoke failed(ClassNotFoundException)" + e);
        } catch (Throwable t) {
            UacLog.warn("ReflectUtil", "[Class:" + path + "] invoke failed(Throwable)" + t);
        }
        return false;
    }
}
