/*
 * Contract for putting a stack of Date timestamps on an HttpSession and reading it back.
 */
package com.huawei.springframework.security.web.dos;

import jakarta.servlet.http.HttpSession;

import java.util.Date;
import java.util.Stack;

public interface SessionTimesRepository {

	void addTimesToSession(HttpSession httpSession, Stack<Date> times);

	Stack<Date> getTimesFromSession(HttpSession httpSession);

}
