/*
 * Runs every PostLoginProcessable bean in the context on each request, after authentication has
 * stored its exchange attributes. The beans are looked up and sorted once at startup, after Spring
 * has supplied the context, and from then on filter only reads the list.
 */
package com.melnelor.dasc.gateway.integration.webflux.filter;

import com.melnelor.bdf.util.base.ExceptionUtil;
import com.melnelor.dasc.gateway.webflux.api.PostLoginProcessable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.OrderComparator;
import org.springframework.core.annotation.Order;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

@Order(100)
public class PostLoginFilter implements WebFilter, InitializingBean, ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(PostLoginFilter.class);
    private ApplicationContext applicationContext;
    /**
     * This list is filled in afterPropertiesSet, so beans registered after that point are never
     * picked up.
     */
    private List<PostLoginProcessable> processors;

    @Override
    public Mono<Void> filter(ServerWebExchange serverWebExchange, WebFilterChain webFilterChain) {
        // Processors run synchronously in sorted order, and one that throws is logged and skipped
        // while the rest still run.
        for (int i = 0; i < processors.size(); i++) {
            PostLoginProcessable processor = processors.get(i);
            try {
                log.debug("PostLoginProcessor no {} [{}:{}] process start ", i + 1, processor.getOrder(), processor.getClass().getName());
                processor.process(serverWebExchange);
                log.debug("PostLoginProcessor no {} [{}:{}] process finished ", i + 1, processor.getOrder(), processor.getClass().getName());
            } catch (Exception e) {
                log.error("PostLoginProcessor no {} [{}:{}] process failed : [{}]", i + 1, processor.getOrder(), processor.getClass().getName(),
                        ExceptionUtil.getStackTrace(e));
            }
        }
        // The request always continues down the chain, whatever the processors did.
        return webFilterChain.filter(serverWebExchange);
    }

    @Override
    public void afterPropertiesSet() {
        processors = new ArrayList<>(applicationContext.getBeansOfType(PostLoginProcessable.class).values());
        // OrderComparator puts lower order values first; for example, processors with orders 5 and
        // 1 run as 1 and then 5.
        Collections.sort(processors, new OrderComparator());
        for (int i = 0; i < processors.size(); i++) {
            PostLoginProcessable processor = processors.get(i);
            log.info("found PostLoginProcessor {} [{}:{}]", i + 1, processor.getOrder(), processor.getClass().getName());
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
