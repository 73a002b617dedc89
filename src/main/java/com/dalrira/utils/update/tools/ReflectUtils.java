package com.dalrira.utils.update.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 反射工具
 */
public class ReflectUtils {

  /**
   * 尝试搜索方法并执行, 如果不存在或无法调用, 则直接忽略
   *
   * @param target     对象实例或类
   * @param methodName 方法名
   * @param args       调用参数
   * @param <T>        返回类型
   *
   * @return 返回值
   */
  public static <T> T tryInvokeMethod(Object target, String methodName, Object... args) {
    // Any failure is printed and turned into null, so a null result may also be a method's real
    // return value.
    try {
      return invokeMethod(target, methodName, args);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 尝试搜索方法并执行, 如果不存在或无法调用, 则直接忽略
   *
   * @param className  类名
   * @param methodName 方法名
   * @param args       调用参数
   * @param <T>        返回类型
   *
   * @return 返回值
   */
  public static <T> T tryInvokeMethod(String className, String methodName, Object... args) {
    try {
      Class<?> clazz = Class.forName(className);
      return invokeMethod(clazz, methodName, args);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 尝试搜索方法并执行, 如果不存在或无法调用, 则直接忽略
   *
   * @param target     对象实例或类
   * @param methodName 方法名
   * @param argTypes   方法参数列表, 类型与值需成对传递
   * @param <T>        返回类型
   *
   * @return 返回值
   */
  public static <T> T tryInvokeMethodWithTypes(Object target, String methodName, Object... argTypes) {
    try {
      return invokeMethodWithTypes(target, methodName, argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 尝试搜索方法并执行, 如果不存在或无法调用, 则直接忽略
   *
   * @param className  类名
   * @param methodName 方法名
   * @param argTypes   方法参数列表, 类型与值需成对传递
   * @param <T>        返回类型
   *
   * @return 返回值
   */
  public static <T> T tryInvokeMethodWithTypes(String className, String methodName, Object... argTypes) {
    try {
      Class<?> clazz = Class.forName(className);
      return invokeMethodWithTypes(clazz, methodName, argTypes);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 搜索方法并执行, 方法可能是私有实例方法或静态方法, 支持重载, 通过参数推断参数类型
   *
   * @param target     对象实例或类
   * @param methodName 方法名
   * @param args       调用参数
   * @param <T>        返回值类型
   *
   * @return 返回值
   */
  public static <T> T invokeMethod(Object target, String methodName, Object... args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // Each argument's runtime class is used as its parameter type, so no argument may be null. A
    // boxed value such as Integer can still match an int parameter.
    Class<?>[] argTypes = new Class[args.length];
    for (int i = 0; i < args.length; i++) {
      argTypes[i] = args[i].getClass();
    }

    // A Class target searches that class's own methods and fields, not those of java.lang.Class. A
    // static member can be reached this way without an instance.
    Class clazz = target instanceof Class ? (Class<?>) target : target.getClass();
    Method method = findMethodByName(clazz, methodName, argTypes);
    if (method == null) {
      throw new NoSuchMethodException(String.format("method: %s(%s) not found", clazz.getName(), argTypes.length == 0 ? "" : Arrays.toString(argTypes)));
    }

    // This is needed so private members and members of non-public classes can be called.
    method.setAccessible(true);
    return (T) method.invoke(target, args);
  }

  /**
   * 搜索方法并执行, 方法可能是私有实例方法或静态方法, 支持重载
   *
   * @param target     对象实例或类
   * @param methodName 方法名
   * @param argTypes   方法参数列表, 类型与值需成对传递
   * @param <T>        返回值类型
   *
   * @return 返回值
   */
  public static <T> T invokeMethodWithTypes(Object target, String methodName, Object... argTypes) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, IllegalArgumentException {
    // Arguments alternate type then value, e.g. (int.class, 5, String.class, "a") gives types
    // [int, String] and values [5, "a"].
    if (argTypes.length % 2 != 0) {
      throw new IllegalArgumentException("argTypes not in pair");
    }

    Class<?>[] argTypesOnly = new Class[argTypes.length / 2];
    Object[] args = new Object[argTypes.length / 2];
    for (int a = 0, b = 0; a < argTypes.length; a += 2, b++) {
      argTypesOnly[b] = (Class<?>) argTypes[a];
      args[b] = argTypes[a + 1];
    }

    Class clazz = target instanceof Class ? (Class<?>) target : target.getClass();
    // The types must equal the declared ones exactly. The search walks up the superclasses, and
    // the nearest declaration wins.
    Method method = getMethodByName(clazz, methodName, argTypesOnly);
    if (method == null) {
      throw new NoSuchMethodException(String.format("method: %s(%s) not found", clazz.getName(), argTypesOnly.length == 0 ? "" : Arrays.toString(argTypesOnly)));
    }

    method.setAccessible(true);
    return (T) method.invoke(target, args);
  }

  /**
   * 搜索字段, 并修改值
   *
   * @param target   对象实例或类
   * @param filedName 字段名
   * @param value     新值
   */
  public static void setFiled(Object target, String filedName, Object value) throws NoSuchFieldException, IllegalAccessException {
    Class clazz = target instanceof Class ? (Class<?>) target : target.getClass();
    Field field = findFiledByName(clazz, filedName);
    if (field == null) {
      throw new NoSuchFieldException(String.format("filed: %s.%s not found", clazz.getName(), filedName));
    }

    if (!field.isAccessible()) {
      field.setAccessible(true);
    }

    field.set(target, value);
  }

  /**
   * 搜索字段, 并修改值
   *
   * @param target   对象实例或类
   * @param filedName 字段名
   * @param value     新值
   */
  public static void trySetFiled(Object target, String filedName, Object value) {
    try {
      setFiled(target, filedName, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 按类名搜索字段并读取值, 不修改字段, 也不返回结果
   *
   * @param className  类名
   * @param filedName  字段名
   */
  public static void trySetFiled(String className, String filedName) {
    try {
      Class<?> clazz = Class.forName(className);
      getFiled(clazz, filedName);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 搜索字段, 并获取值
   *
   * @param target   对象实例或类
   * @param filedName 字段名
   */
  public static <T> T tryGetFiled(Object target, String filedName) {
    try {
      return getFiled(target, filedName);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 按类名搜索字段并读取值, 不返回结果
   *
   * @param className 类名
   * @param filedName 字段名
   */
  public static void tryGetFiled(String className, String filedName) {
    try {
      Class<?> clazz = Class.forName(className);
      getFiled(clazz, filedName);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 搜索字段, 并获取值
   *
   * @param target    对象实例或类
   * @param filedName 字段名
   * @param <T>       字段类型
   *
   * @return 字段值
   */
  public static <T> T getFiled(Object target, String filedName) throws NoSuchFieldException, IllegalAccessException {
    // The search starts at the runtime class and climbs to its superclasses. A subclass field
    // therefore hides a parent field with the same name.
    Class clazz = target instanceof Class ? (Class<?>) target : target.getClass();
    Field field = findFiledByName(clazz, filedName);
    if (field == null) {
      throw new NoSuchFieldException(String.format("filed: %s.%s not found", clazz.getName(), filedName));
    }

    if (!field.isAccessible()) {
      field.setAccessible(true);
    }

    return (T) field.get(target);
  }

  /**
   * 在类的声明方法与公共方法中查找方法, 以最后一个匹配项为准
   *
   * @param clazz    起始类
   * @param name     方法名
   * @param argTypes 参数列表
   *
   * @return 找到的方法, 可能为空
   */
  public static Method findMethodByName(Class<?> clazz, String name, Class<?>[] argTypes) {
    int pass = 0;
    Method match = null;
    Method[] methods = null;

    // A is the declared parameter type and B is the argument type. The result is 0 when the
    // argument is accepted and -1 when it is not, because level never changes.
    Comparator<Class<?>> classArgCompare = new Comparator<Class<?>>() {
      private boolean checkIn(Class<?> c, Class<?>... classes) {
        for (Class<?> check : classes) {
          if (c == check) {
            return true;
          }
        }

        return false;
      }

      @Override
      public int compare(Class<?> A, Class<?> B) {
        boolean valid = true;
        int level = 0;
        // Numeric parameters also accept narrower argument types. For example, a long or Long
        // parameter accepts an Integer, Short, Character or Byte argument.
        if (A == double.class || A == Double.class) {
          valid = checkIn(B, double.class, Double.class, float.class, Float.class, short.class, Short.class);
          valid = valid || checkIn(B, long.class, Long.class, int.class, Integer.class, short.class, Short.class, char.class, Character.class, byte.class, Byte.class);
        } else if (A == float.class || A == Float.class) {
          valid = checkIn(B, float.class, Float.class, short.class, Short.class);
          valid = valid || checkIn(B, long.class, Long.class, int.class, Integer.class, short.class, Short.class, char.class, Character.class, byte.class, Byte.class);
        } else if (A == long.class || A == Long.class) {
          valid = checkIn(B, long.class, Long.class, int.class, Integer.class, short.class, Short.class, char.class, Character.class, byte.class, Byte.class);
        } else if (A == int.class || A == Integer.class) {
          valid = checkIn(B, int.class, Integer.class, short.class, Short.class, byte.class, Byte.class, char.class, Character.class);
        } else if (A == short.class || A == Short.class) {
          valid = checkIn(B, short.class, Short.class);
        } else if (A == char.class || A == Character.class) {
          valid = checkIn(B, char.class, Character.class);
        } else if (A == byte.class || A == Byte.class) {
          valid = checkIn(B, byte.class, Byte.class);
        } else if (A == boolean.class || A == Boolean.class) {
          valid = checkIn(B, boolean.class, Boolean.class);
        } else {
          //其他类型要求完全相同
          if (A != B) {
            valid = false;
          }
        }

        return valid ? level : -1;
      }
    };

    // Pass 1 scans this class's declared methods, including private ones. Pass 2 scans all public
    // methods, including inherited ones. Pass 3 returns.
    while (true) {
      if (++pass == 1) {
        //自身声明的方法
        methods = clazz.getDeclaredMethods();
      }
      if (pass == 2) {
        //所有公共方法(含继承)
        methods = clazz.getMethods();
      }

      if (pass > 2 || methods == null) {
        return match;
      }

      for (Method m : methods) {
        if (m.getName().equals(name)) {
          Class<?>[] parameterTypes = m.getParameterTypes();
          if (parameterTypes.length == argTypes.length) {
            boolean match_m = true;
            for (int i = 0; i < parameterTypes.length; i++) {
              if (classArgCompare.compare(parameterTypes[i], argTypes[i]) != 0) {
                match_m = false;
                break;
              }
            }

            if (match_m) {
              // No break is used, so the last match wins. A public match from pass 2 replaces a
              // match from pass 1.
              match = m;
            }
          }
        }
      }
    }
  }

  /**
   * 沿着类族查找字段
   *
   * @param clazz 起始类
   * @param name  字段名
   *
   * @return 找到的字段, 可能为空
   */
  public static Field findFiledByName(Class<?> clazz, String name) {
    while (clazz != null) {
      try {
        // Interfaces are not searched, only the superclass chain up to Object.
        return clazz.getDeclaredField(name);
      } catch (NoSuchFieldException e) {
        clazz = clazz.getSuperclass();
      }
    }

    return null;
  }

  /**
   * 沿着类族查找方法
   *
   * @param clazz    起始类
   * @param name     方法名
   * @param argTypes 参数列表
   *
   * @return 找到的方法, 可能为空
   */
  public static Method getMethodByName(Class<?> clazz, String name, Class<?>[] argTypes) {
    while (clazz != null) {
      try {
        return clazz.getDeclaredMethod(name, argTypes);
      } catch (NoSuchMethodException e) {
        clazz = clazz.getSuperclass();
      }
    }

    return null;
  }
}
