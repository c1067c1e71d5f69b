/*
 * Wraps FragmentManager transactions for adding, switching between and hiding fragments, with each
 * method building and committing one transaction. Switching either creates the target through the
 * factory and adds it to the container, or shows the existing one. In both cases it hides every
 * other fragment the manager holds, and an optional initializer runs on the target before commit.
 */
package cn.dorvalio.app.util;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * fragment工具类<br>
 */
public class FragmentUtils {

    /**
     * 添加fragment<br>
     *
     * @param manager      fragment管理器
     * @param fragment     目标fragment
     * @param containerVid 承载fragment的视图容器的视图id
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerVid) {
        FragmentTransaction ft = manager.beginTransaction();
        // Adds without hiding the fragments already in the container.
        ft.add(containerVid, fragment).commit();
    }

    /**
     * 切换到指定的fragment<br>
     * 将当前在显示的fragment隐藏，显示传入的fragment
     *
     * @param manager      fragment管理器
     * @param target       目标fragment，如果fragment为null，即目标fragment未加入，则由factory构建fragment，否则显示已加入的fragment
     * @param containerVid 承载fragment的视图容器的视图id
     * @param factory      创建fragment实例的工厂
     * @return 最终显示的fragment实例（新建的或已存在的）
     */
    public static <T extends Fragment> T switchToFragment(FragmentManager manager, T target, int containerVid, Supplier<T> factory) {
        return switchToFragmentWithInit(manager, target, containerVid, factory, null);
    }

    /**
     * 切换到指定的fragment<br>
     * 将当前在显示的fragment隐藏，显示传入的fragment
     *
     * @param manager      fragment管理器
     * @param target       目标fragment，如果fragment为null，即目标fragment未加入，则由factory构建fragment，否则显示已加入的fragment
     * @param containerVid 承载fragment的视图容器的视图id
     * @param factory      创建fragment实例的工厂
     * @param initializer  在commit前执行的初始化，作用于指定的fragment，可为null（新建的或已存在的均有可能执行初始化，需要根据实际情况进行判断）
     * @return 最终显示的fragment实例（新建的或已存在的）
     */
    public static <T extends Fragment> T switchToFragmentWithInit(FragmentManager manager, T target, int containerVid, Supplier<T> factory,
                                                                  Consumer<T> initializer) {
        FragmentTransaction ft = manager.beginTransaction();
        // A null target means it was never added, so the factory must supply a new instance;
        // otherwise the factory goes unused.
        if (target == null) {
            target = factory.get();
            if (initializer != null) {
                initializer.accept(target);
            }
            ft.add(containerVid, target);
        } else {
            // Hiding and then showing in one transaction leaves the existing fragment visible, and
            // the initializer runs between the two steps.
            ft.hide(target);
            if (initializer != null) {
                initializer.accept(target);
            }
            ft.show(target);
        }
        // getFragments covers every container, not only containerVid, and does not yet include a
        // fragment added in this uncommitted transaction.
        for (Fragment f : manager.getFragments()) {
            if (!f.equals(target)) {
                ft.hide(f);
            }
        }
        // commit schedules the transaction rather than running it, so the returned fragment may
        // not be attached yet.
        ft.commit();
        return target;
    }

    /**
     * 隐藏多个fragment
     *
     * @param manager  fragment管理器
     * @param hideList 待隐藏的多个fragment
     */
    public static void hideFragments(FragmentManager manager, Fragment... hideList) {
        FragmentTransaction ft = manager.beginTransaction();
        // Null entries are skipped, and an empty list commits an empty transaction.
        for (Fragment f : hideList) {
            if (f != null) {
                ft.hide(f);
            }
        }
        ft.commit();
    }
}
