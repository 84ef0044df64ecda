/*
 * Supplies a tool window manager whose windows are created by the Spring bean factory, so each
 * tool window class is defined as a bean that receives a parent component and a key when built.
 */
package com.telteno.fspmc.config;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspmc.ui.toolwindows.ToolWindow;
import com.telteno.fspmc.ui.toolwindows.ToolWindowManager;
import com.telteno.fspmc.ui.toolwindows.ToolWindowManagerImpl;

import java.awt.Component;

import javax.inject.Inject;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ToolWindowsConfig {

    private ListableBeanFactory beanFactory;

    @Inject
    public void setBeanFactory(ListableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Bean
    public ToolWindowManager toolWindowManager() {
        return new ToolWindowManagerImpl() {
            @Override
            protected ToolWindow createToolWindow(Class<? extends ToolWindow> toolWindowClass, Component parent,
                                                  Object key) {
                // Searches beans of the requested type, including non-singletons, without eager
                // initialization; exactly one match is required, so zero or several definitions
                // fail the assertion. parent and key are passed as explicit arguments for creating
                // that bean.
                String[] beanNames = beanFactory.getBeanNamesForType(toolWindowClass, true, false);
                AssertUtils.assertTrue(beanNames.length == 1);
                return (ToolWindow) beanFactory.getBean(beanNames[0], parent, key);
            }
        };
    }
}
