/*
 * Wraps any iterator with a one-element lookahead, so a caller can inspect the next element before
 * consuming it, and remembers the element last returned. peekNode pulls one element into the peek
 * slot, next hands that slot out before reading further, and getCurrentNode reports the last
 * result of next, which JsonProcessUtils reads to build dotted key paths.
 */
package com.huawei.security.validator.util.jsonflattener;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 通用json迭代器，用于遍历json数据，每个json对象来自json内部类，保证了对json框架的兼容性
 */
public final class JsonIterator<E> implements Iterator<E> {
    private final Iterator<? extends E> innerIterator;
    private boolean isPeek = false;
    private E peek;
    /**
     * Stays null until the first call to next; peekNode never changes it.
     */
    private E currentNode = null;

    /**
     * 获取通用迭代器对象的实例
     *
     * @param iterable 可迭代的对象集合
     * @param <T> 可迭代元素类型
     * @return 返回迭代器对象的实例
     */
    public static <T> JsonIterator<T> getIteratorInstance(Iterable<T> iterable) {
        return new JsonIterator<>(iterable.iterator());
    }

    public JsonIterator(Iterator<? extends E> iterator) {
        if (null == iterator) {
            throw new NullPointerException();
        }
        this.innerIterator = iterator;
    }

    private void peeking() {
        this.peek = innerIterator.next();
        isPeek = true;
    }

    /**
     *获取当前节点对象
     *
     * @return 返回当前节点对象
     */
    public E getCurrentNode() {
        return currentNode;
    }

    @Override
    public boolean hasNext() {
        // An element already moved into the peek slot still counts as remaining after the inner
        // iterator runs dry.
        return innerIterator.hasNext() || isPeek;
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (isPeek) {
            isPeek = false;
            return currentNode = peek;
        }

        // Fills the slot and recurses once; the second call takes the isPeek branch.
        peeking();
        return next();
    }

    /**
     * 拿取下一个节点对象，不移动节点
     *
     * @return 返回下一个节点对象
     */
    public E peekNode() {
        if (!isPeek && hasNext()) {
            peeking();
        }
        if (!isPeek) {
            throw new NoSuchElementException();
        }
        return this.peek;
    }
}
